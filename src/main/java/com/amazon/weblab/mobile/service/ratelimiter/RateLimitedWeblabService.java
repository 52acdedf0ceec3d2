/*
 * Wraps a WeblabClient so each fetch first passes a rate-limit gate and then has its outcome
 * recorded. Assignment fetches and treatment fetches go through separate RateLimitGuard instances,
 * each with its own history and active policy. A guard asks its active policy whether to allow the
 * call, invokes the delegate outside the lock, and records the response status in a finally block.
 * It then makes the first policy whose shouldApply is true the active one for the next call.
 */
package com.amazon.weblab.mobile.service.ratelimiter;

import android.os.SystemClock;

import com.amazon.weblab.mobile.model.AssignmentResult;
import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.model.OptionalString;
import com.amazon.weblab.mobile.model.SessionKey;
import com.amazon.weblab.mobile.model.Treatment;
import com.amazon.weblab.mobile.service.ResponseStatus;
import com.amazon.weblab.mobile.service.ThrottledException;
import com.amazon.weblab.mobile.service.ServerErrorException;
import com.amazon.weblab.mobile.service.WeblabAssignments;
import com.amazon.weblab.mobile.service.WeblabClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class RateLimitedWeblabService implements WeblabClient {

  public final WeblabClient delegate;
  /**
   * Both guards get the same policy objects, so state held inside a policy, such as
   * BackoffPolicy's current delay, is shared across the two gates.
   */
  public final RateLimitGuard<WeblabAssignments> weblabGate;
  public final RateLimitGuard<AssignmentResult> triggerGate;

  public RateLimitedWeblabService(final WeblabClient delegate, List<RateLimitPolicy> policies,
                                  final String repositoryDirectory) {
    this.delegate = delegate;
    weblabGate = new RateLimitGuard<>(policies, repositoryDirectory);
    triggerGate = new RateLimitGuard<>(policies, repositoryDirectory);
  }

  /**
   * List order decides precedence in recordRequest: the backoff policy is asked first, then the
   * throttle window, then the AlwaysAllowPolicy each guard appends.
   */
  public static List<RateLimitPolicy> createDefaultPolicies() {
    List<RateLimitPolicy> policies = new ArrayList<>(2);
    policies.add(new BackoffPolicy(BackoffPolicy.randomJitterSeconds()));
    policies.add(new ThrottleWindowPolicy(ThrottleWindowPolicy.randomThrottleMinutes()));
    return policies;
  }

  @Override
  public WeblabAssignments fetchAssignments(final SessionKey session, final OptionalString directedId,
                                            final Collection<String> featureNames) throws MobileWeblabException {
    // Invalid arguments throw IllegalArgumentException before the gate, so no request is recorded
    // for them.
    validateArguments(session, directedId, featureNames);
    return weblabGate.execute(new Call<WeblabAssignments>() {

      @Override
      public WeblabAssignments invoke() throws MobileWeblabException {
        return delegate.fetchAssignments(session, directedId, featureNames);
      }
    }, session, directedId, featureNames);
  }

  @Override
  public AssignmentResult fetchTreatment(final Treatment treatment, final SessionKey session,
                                         final OptionalString directedId) throws MobileWeblabException {
    // The treatment's weblab is the only name recorded for a trigger call.
    final Set<String> weblabName = Collections.singleton(treatment.weblab);
    validateArguments(session, directedId, Collections.singleton(treatment.weblab));
    return triggerGate.execute(new Call<AssignmentResult>() {

      @Override
      public AssignmentResult invoke() throws MobileWeblabException {
        return delegate.fetchTreatment(treatment, session, directedId);
      }
    }, session, directedId, weblabName);
  }

  /**
   * Only null is checked; an empty weblab collection passes.
   */
  public final void validateArguments(final SessionKey session, final OptionalString directedId,
                                      final Collection<String> weblabNames) {
    if (session == null) {
      throw new IllegalArgumentException("Session can't be null");
    }
    if (directedId == null) {
      throw new IllegalArgumentException("Session can't be null");
    }
    if (weblabNames == null) {
      throw new IllegalArgumentException("Weblab list can't be null");
    }
  }

  /**
   * Fallback policy: shouldApply is always true, so it is chosen whenever no earlier policy
   * applies, and its history size of 0 never enlarges the history.
   */
  public static class AlwaysAllowPolicy implements RateLimitPolicy {

    @Override
    public boolean allows(final SessionKey session, final OptionalString directedId, final Collection<String> weblabNames,
                          final RequestHistory requestLog) {
      return true;
    }

    @Override
    public boolean shouldApply(final RequestHistory requestHistory) {
      return true;
    }

    @Override
    public int getHistorySize() {
      return 0;
    }
  }

  public static class RateLimitGuard<T> {

    public final List<RateLimitPolicy> policies = new ArrayList<>();
    public RateLimitPolicy activePolicy;
    public RequestHistory history;

    public RateLimitGuard(final List<RateLimitPolicy> policies, final String persistenceDirectory) {
      // initPolicies must run before resizeHistory, which sizes the history from the full policy
      // list.
      initPolicies(policies);
      resizeHistory();
    }

    public T execute(final Call<T> callback, final SessionKey session, final OptionalString directedId,
                     final Collection<String> weblabNames) throws MobileWeblabException {
      // allows can change policy state, so the check runs under the guard's monitor, the same one
      // recordRequest takes.
      synchronized (this) {
        if (activePolicy != null) {
          if (!activePolicy.allows(session, directedId, weblabNames, history)) {
            // A rejected call throws before the try block, so it is not recorded and the history
            // keeps the last real request's status and timestamp.
            throw new MobileWeblabException(activePolicy.getClass().getSimpleName() + " rejected the request");
          }
        }
      }
      // Any exception from invoke other than the two caught types leaves this ERROR status in the
      // record.
      ResponseStatus responseStatus = ResponseStatus.ERROR;
      try {
        T result = callback.invoke();
        responseStatus = ResponseStatus.SUCCESSFUL;
        return result;
      } catch (ThrottledException ex) {
        responseStatus = ResponseStatus.THROTTLED;
        throw ex;
      } catch (ServerErrorException ex) {
        // ServerErrorException is recorded as INTERNAL_SERVER_ERROR, which is the status BackoffPolicy
        // reacts to.
        responseStatus = ResponseStatus.INTERNAL_SERVER_ERROR;
        throw ex;
      } finally {
        recordRequest(session, directedId, weblabNames, responseStatus);
      }
    }

    public final void initPolicies(final List<RateLimitPolicy> policies) {
      this.policies.addAll(policies);
      AlwaysAllowPolicy alwaysAllowPolicy = new AlwaysAllowPolicy();
      this.policies.add(alwaysAllowPolicy);
      // Starting with AlwaysAllowPolicy lets the first call through while the history is still
      // empty, which the other policies shown here could not read.
      activePolicy = alwaysAllowPolicy;
    }

    /**
     * Keeps as many records as the most demanding policy needs; with the default policies that is
     * 1.
     */
    public final void resizeHistory() {
      int size = 0;
      for (RateLimitPolicy policy : policies) {
        size = Math.max(size, policy.getHistorySize());
      }
      history = new RequestHistory(size);
    }

    public final synchronized void recordRequest(final SessionKey session, final OptionalString directedId,
                                                 final Collection<String> weblabNames,
                                                 final ResponseStatus responseStatus) {
      final RequestHistory requestHistory = history;
      final int maxSize = requestHistory.size;
      final RequestRecord record = new RequestRecord(session, directedId, weblabNames, responseStatus, SystemClock
          .elapsedRealtime());
      requestHistory.records.addLast(record);
      // Drops the oldest record once capacity is exceeded; with size 0 the new record is removed
      // at once and the history stays empty.
      if (requestHistory.records.size() > maxSize) {
        requestHistory.records.removeFirst();
      }
      // The first policy whose shouldApply is true wins and the loop stops, so side effects inside
      // shouldApply, such as BackoffPolicy's delay reset, run only for the policies reached.
      for (RateLimitPolicy policy : policies) {
        if (policy.shouldApply(history)) {
          activePolicy = policy;
          break;
        }
      }
    }
  }

  public interface Call<T> {

    T invoke() throws MobileWeblabException;
  }
}
