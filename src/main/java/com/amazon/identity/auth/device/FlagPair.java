/*
 * Holds two Boolean flags, each null until something assigns it.
 */
package com.amazon.identity.auth.device;

public final class FlagPair {
    public Boolean flagOne;
    public Boolean flagTwo;

}
