/*
 * Immutable snapshot of one attempted request: its session, directed id, weblab names, response
 * status and SystemClock.elapsedRealtime timestamp in milliseconds, compared by all five values.
 */
package com.amazon.weblab.mobile.service.ratelimiter;

import com.amazon.weblab.mobile.model.OptionalString;
import com.amazon.weblab.mobile.model.SessionKey;
import com.amazon.weblab.mobile.service.ResponseStatus;

import java.util.Collection;

public class RequestRecord {

  public final SessionKey session;
  public final OptionalString directedId;
  public final Collection<String> weblabNames;
  public final ResponseStatus responseStatus;
  public final long timestamp;

  public RequestRecord(final SessionKey session, final OptionalString directedId, final Collection<String> weblabNames,
                       final ResponseStatus responseStatus, final long timestamp) {
    this.session = session;
    this.directedId = directedId;
    this.weblabNames = weblabNames;
    this.responseStatus = responseStatus;
    this.timestamp = timestamp;
  }

  /**
   * This record's fields are dereferenced, so equals and hashCode throw NullPointerException when
   * any object field is null; the cheap timestamp comparison runs first.
   */
  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || RequestRecord.class != o.getClass()) {
      return false;
    }
    final RequestRecord requestRecord = (RequestRecord) o;
    if (timestamp != requestRecord.timestamp) {
      return false;
    }
    if (!session.equals(requestRecord.session)) {
      return false;
    }
    if (!directedId.equals(requestRecord.directedId)) {
      return false;
    }
    if (!weblabNames.equals(requestRecord.weblabNames)) {
      return false;
    }
    return responseStatus == requestRecord.responseStatus;
  }

  @Override
  public int hashCode() {
    int result = session.hashCode();
    result = 31 * result + directedId.hashCode();
    result = 31 * result + weblabNames.hashCode();
    result = 31 * result + responseStatus.hashCode();
    // Folds the 64-bit timestamp into an int by XORing its high and low halves, the same mixing
    // Long.hashCode uses.
    result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
    return result;
  }
}
