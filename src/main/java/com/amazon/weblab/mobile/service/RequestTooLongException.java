/*
 * Unchecked error for a request that is too long to send or that the service rejects as too long.
 */
package com.amazon.weblab.mobile.service;

public class RequestTooLongException extends RuntimeException
{
 public RequestTooLongException(String message, int realSize) {
  super(message);
 }
}
