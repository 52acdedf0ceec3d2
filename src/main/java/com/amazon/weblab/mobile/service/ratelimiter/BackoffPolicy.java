/*
 * Gates requests with a growing delay after a server error. Once the newest recorded response is
 * INTERNAL_SERVER_ERROR, shouldApply reports true, and allows then rejects calls until the wait
 * has passed. The wait is baseDelaySeconds, a fixed jitter, plus currentDelaySeconds. That second
 * part doubles each time a call is let through and drops back to 2 whenever shouldApply sees any
 * other status. Only the newest record is read, so one history slot is enough.
 */
package com.amazon.weblab.mobile.service.ratelimiter;

import android.os.SystemClock;

import com.amazon.weblab.mobile.model.OptionalString;
import com.amazon.weblab.mobile.model.SessionKey;
import com.amazon.weblab.mobile.service.ResponseStatus;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class BackoffPolicy implements RateLimitPolicy {

  private final static int MAX_DELAYED_TIME = 3600;
  private final static int INITIAL_DELAYED_TIME = 2;

  public int baseDelaySeconds;
  public int currentDelaySeconds;

  public BackoffPolicy(final int baseDelaySeconds) {
    this.baseDelaySeconds = baseDelaySeconds;
    currentDelaySeconds = INITIAL_DELAYED_TIME;
  }

  /**
   * Yields a whole number from 0 to 59 inclusive, used as the fixed base delay in seconds.
   */
  public static int randomJitterSeconds() {
    return new Random().nextInt(60);
  }

  @Override
  public boolean allows(final SessionKey session, final OptionalString directedId, final Collection<String> weblabNames,
                        final RequestHistory history) {
    List<RequestRecord> rawHistory = Collections.unmodifiableList(history.records);
    // The history must be non-empty here; this policy only becomes active after shouldApply has
    // seen a record.
    RequestRecord lastRequest = rawHistory.get(rawHistory.size() - 1);
    final long timeSinceLastRequest = SystemClock.elapsedRealtime() - lastRequest.timestamp;
    final boolean requestSucceeded = lastRequest.responseStatus != ResponseStatus.INTERNAL_SERVER_ERROR;
    // Example: base 10 and current 2 need more than 12000 ms since the last error; the following
    // waits are 14 s, 18 s and 26 s, with current capped at 3600.
    final boolean graceTimePassed = timeSinceLastRequest > TimeUnit.SECONDS
        .toMillis(currentDelaySeconds + baseDelaySeconds);
    boolean allowed = requestSucceeded || graceTimePassed;
    // The delay only grows when a request is let through
    if (allowed) {
      currentDelaySeconds = Math.min(currentDelaySeconds * 2, MAX_DELAYED_TIME);
    }
    return allowed;
  }

  @Override
  public boolean shouldApply(final RequestHistory requestHistory) {
    List<RequestRecord> rawHistory = Collections.unmodifiableList(requestHistory.records);
    if (rawHistory == null || rawHistory.size() < 1) {
      return false;
    }
    final boolean status = rawHistory.get(rawHistory.size() - 1).responseStatus == ResponseStatus.INTERNAL_SERVER_ERROR;
    if (!status) {
      currentDelaySeconds = INITIAL_DELAYED_TIME;
    }
    return status;
  }

  @Override
  public int getHistorySize() {
    return 1;
  }
}
