/*
 * Holds the newest request records, oldest first, under a fixed capacity; zero is allowed,
 * negative throws, and RateLimitGuard does the trimming.
 */
package com.amazon.weblab.mobile.service.ratelimiter;

import java.util.LinkedList;

public final class RequestHistory {

  public final LinkedList<RequestRecord> records;
  public final int size;

  public RequestHistory(int size) {
    records = new LinkedList<>();
    if (size >= 0) {
      this.size = size;
    } else {
      throw new IllegalArgumentException("Size is negative");
    }
  }
}
