/*
 * Rate-limit rule consulted by a guard: shouldApply picks the active policy after each recorded
 * request, allows gates the next call, and getHistorySize sets how many records are kept.
 */
package com.amazon.weblab.mobile.service.ratelimiter;

import com.amazon.weblab.mobile.model.OptionalString;
import com.amazon.weblab.mobile.model.SessionKey;

import java.util.Collection;

public interface RateLimitPolicy {

  boolean allows(SessionKey session, OptionalString directedId, Collection<String> weblabNames,
                 RequestHistory requestLog);

  boolean shouldApply(RequestHistory requestLog);

  int getHistorySize();
}
