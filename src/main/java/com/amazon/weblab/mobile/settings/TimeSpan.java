package com.amazon.weblab.mobile.settings;

import java.util.concurrent.TimeUnit;

/**
 * This class represents time span concept in the SDK.It is used to determine different durations throughout the SDK.
 */
public class TimeSpan {

  /**
   * Always whole milliseconds. The constructor never produces a negative value, but the field
   * stays publicly writable.
   */
  public long millis;

  /**
   * Creates a new instance of this class by specifying the duration and time unit.
   *
   * @param duration duration of time span.
   * @param unit time unit of duration.
   * @throws IllegalArgumentException if duration is less than 0 or unit is null.
   */
  public TimeSpan(final long duration, final TimeUnit unit) {
    millis = 0;
    if (duration < 0) {
      throw new IllegalArgumentException("duration can't be less than 0.");
    }
    if (unit == null) {
      throw new IllegalArgumentException("unit can't be null.");
    }
    // TimeUnit.toMillis saturates at Long.MAX_VALUE instead of overflowing.
    millis = unit.toMillis(duration);
  }

  /**
   * Returns the duration of this time span in the provided units. Note that loss of precision may occur due to
   * conversion of units. For example, if the time span is 2000 milliseconds and the passed unit is second, the
   * returned duration is 2.
   *
   * @param unit units to return the duration.
   * @return duration of this time span in passed units.
   */
  public long getDuration(TimeUnit unit) {
    return unit.convert(millis, TimeUnit.MILLISECONDS);
  }

  @Override
  public String toString() {
    // Always prints minutes, truncated. For example, 90,000 ms prints "1 minutes".
    return String.format("%d %s", TimeUnit.MINUTES.convert(millis, TimeUnit.MILLISECONDS),
                         TimeUnit.MINUTES.toString().toLowerCase());
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + (int) (millis ^ (millis >>> 32));
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    // A null argument gives false. Subclass instances compare by millis too.
    if (!(obj instanceof TimeSpan)) {
      return false;
    }
    return ((TimeSpan) obj).millis == millis;
  }
}
