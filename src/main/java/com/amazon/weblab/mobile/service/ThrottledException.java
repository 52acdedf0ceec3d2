/*
 * Weblab error that RequestExecutor.execute raises when the service answers with status 429.
 */
package com.amazon.weblab.mobile.service;

import com.amazon.weblab.mobile.model.MobileWeblabException;

public class ThrottledException extends MobileWeblabException
{
 public ThrottledException(String message) {
  super(message);
 }
}
