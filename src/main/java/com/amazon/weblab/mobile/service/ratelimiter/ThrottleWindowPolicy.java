/*
 * Blocks requests for a fixed window after the newest recorded response is THROTTLED. shouldApply
 * selects this policy on that status, and allows lets calls through again once more than
 * windowMinutes have passed since that record.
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

public class ThrottleWindowPolicy implements RateLimitPolicy {

  public final int windowMinutes;

  public ThrottleWindowPolicy(final int minutes) {
    windowMinutes = minutes;
  }

  /**
   * Yields 60 to 119 minutes.
   */
  public static int randomThrottleMinutes() {
    return new Random().nextInt(60) + 60;
  }

  @Override
  public boolean allows(final SessionKey session, final OptionalString directedId, final Collection<String> weblabNames,
                        final RequestHistory requestHistory) {
    List<RequestRecord> rawHistory = Collections.unmodifiableList(requestHistory.records);
    // Reads only the newest record, so one history slot suffices; the history must be non-empty.
    final RequestRecord lastRecord = rawHistory.get(rawHistory.size() - 1);
    if (lastRecord.responseStatus != ResponseStatus.THROTTLED) {
      return true;
    }
    final long timeSinceLastThrottledError = SystemClock.elapsedRealtime() - lastRecord.timestamp;
    // Example: a 90-minute window is 5400000 ms, so a call 5400001 ms after the throttled record
    // passes, while one at exactly 5400000 is refused.
    return TimeUnit.MINUTES.toMillis(windowMinutes) < timeSinceLastThrottledError;
  }

  @Override
  public boolean shouldApply(final RequestHistory requestHistory) {
    List<RequestRecord> rawHistory = Collections.unmodifiableList(requestHistory.records);
    if (rawHistory.size() < 1) {
      return false;
    }
    return rawHistory.get(rawHistory.size() - 1).responseStatus == ResponseStatus.THROTTLED;
  }

  @Override
  public int getHistorySize() {
    return 1;
  }
}
