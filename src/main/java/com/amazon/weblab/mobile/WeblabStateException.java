/*
 * IllegalStateException subclass whose only constructor passes the message through.
 */
package com.amazon.weblab.mobile;

public class WeblabStateException extends IllegalStateException {
    public WeblabStateException(String message) {
        super(message);
    }
}
