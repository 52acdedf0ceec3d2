/*
 * Calls the weblab service for assignments and triggers through one shared RequestExecutor,
 * resolving the host from the session's marketplace and the configured endpoint. fetchAssignments
 * sends an AssignmentRequest and turns the returned ServiceTreatments into Treatments with
 * buildAssignments, which stamps each one with an expiry from the reply TTL or the default.
 * fetchTreatment records a trigger once per cache key through sendTriggerRecord, marks success in
 * the AssignmentCache, and periodically re-sends triggers for the global platform weblab
 * treatments. A trigger reply that names the weblab counts as an allocation mismatch, and the
 * corrected assignment is pushed to the client repository through the listener.
 */
package com.amazon.weblab.mobile.service;

import com.amazon.weblab.mobile.experimental.PlatformWeblabsGlobalState;
import com.amazon.weblab.mobile.WeblabClientImpl;
import com.amazon.weblab.mobile.model.AssignmentResult;
import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.model.OptionalString;
import com.amazon.weblab.mobile.model.SessionKey;
import com.amazon.weblab.mobile.model.Treatment;
import com.amazon.weblab.mobile.settings.ClientSettings;
import com.amazon.weblab.mobile.settings.ClientSettingsImpl;
import com.amazon.weblab.mobile.settings.Endpoint;
import com.amazon.weblab.mobile.settings.ServiceSettings;
import com.amazon.weblab.mobile.settings.ServiceSettingsImpl;
import com.amazon.weblab.mobile.settings.TimeSpan;
import com.amazon.weblab.mobile.utils.TestUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * RegisterWeblabs and get registered weblabs from server
 */
public class WeblabServiceImpl implements WeblabClient {

 public EndpointResolver urlBuilder;
 public RequestExecutor executor;
 public Endpoint endpoint;
 public ClientSettings attributes;
 /**
  * Remembers when a trigger last succeeded for a session, directed id and treatment, so
  * fetchTreatment can skip repeat sends.
  */
 public AssignmentCache assignmentCache;
 /**
  * TTL that buildAssignments uses when the reply carries none, as with a 204 reply.
  */
 public TimeSpan defaultTtl;
 public ClientMarker listener;

 /**
  * Both settings objects must be the Impl classes, or the casts throw ClassCastException. The
  * client identifier goes to both the cache and the executor, and RequestExecutor rejects a
  * negative retry count or an empty identifier with IllegalArgumentException.
  */
 public WeblabServiceImpl(ClientSettings clientSettings,
                          ServiceSettings serviceSettings,
                          ClientMarker serviceListener) {
  if (serviceListener == null) {
   throw new IllegalArgumentException("listener can't be null.");
  }
  if (clientSettings == null) {
   throw new IllegalArgumentException("attr can't be null.");
  }
  ClientSettingsImpl clientSettingsImpl = (ClientSettingsImpl) clientSettings;
  if (clientSettingsImpl.getWeblabs() == null) {
   throw new IllegalArgumentException("weblab map in attr can't be null.");
  }
  if (serviceSettings == null) {
   throw new IllegalArgumentException("runtimeConf can't be null.");
  }
  ServiceSettingsImpl serviceSettingsImpl =
          (ServiceSettingsImpl) serviceSettings;
  if (serviceSettingsImpl.getDuration() == null) {
   throw new IllegalArgumentException("ttl in runtimeConf can't be null.");
  }
  if (serviceSettingsImpl.getEnvironment() == null) {
   throw new IllegalArgumentException("endpoint in runtimeConf can't be null.");
  }

  listener = serviceListener;
  attributes = clientSettings;
  defaultTtl = serviceSettingsImpl.getDuration();
  endpoint = serviceSettingsImpl.getEnvironment();
  assignmentCache = new AssignmentCache(clientSettingsImpl.getIdentifier());
  urlBuilder = new EndpointResolver();
  executor = new RequestExecutor(serviceSettingsImpl.maxRetries, clientSettingsImpl.getIdentifier());
 }

 @Override
 public WeblabAssignments fetchAssignments(SessionKey key,
                                           OptionalString identifier,
                                           Collection<String> flags) throws MobileWeblabException {
  // Empty flags return an empty result before the key is checked and without any network call, so
  // a null key passes here. flags itself must be non-null.
  if (flags.isEmpty()) {
   return new WeblabAssignments(Collections.<String, Treatment>emptyMap());
  }
  if (key == null) {
   throw new IllegalArgumentException("sessionInfo can't be null.");
  }
  String basePath = urlBuilder.resolveEndpoint(key.marketplace, endpoint);
  AssignmentRequest request = new AssignmentRequest(attributes, key, identifier, flags);

  try {
   // Only IOException is wrapped here. ThrottledException already is a MobileWeblabException, and
   // an unchecked RequestTooLongException propagates as is.
   WeblabResponse rawResponse = executor.execute(basePath, request);
   Map<String, ServiceTreatment> treatments = rawResponse.assignments;
   // A 204 reply yields empty assignments, so it is reported as a failure here.
   if ((treatments == null) || treatments.isEmpty()) {
    throw new MobileWeblabException("Service doesn't return assignments.");
   }
   return buildAssignments(flags, treatments, rawResponse.cacheTtl);
  } catch (IOException e) {
   throw new MobileWeblabException(e);
  }
 }

 @Override
 public AssignmentResult fetchTreatment(Treatment treatment,
                                        SessionKey key,
                                        OptionalString identifier) throws MobileWeblabException {
  if (treatment == null) {
   throw new IllegalArgumentException("treatment can't be null.");
  }
  if (key == null) {
   throw new IllegalArgumentException("sessionInfo can't be null.");
  }
  // A cached trigger returns at once, which also skips the platform re-send below.
  if (assignmentCache.isCached(key, identifier, treatment)) {
   return AssignmentResult.SUCCESSFUL;
  }
  AssignmentResult triggerResult = sendTriggerRecord(treatment, key, identifier);
  // Only success is cached, so a mismatch is sent again on the next call. If sendTriggerRecord
  // throws, the exception leaves this method before the re-send block.
  if (triggerResult == AssignmentResult.SUCCESSFUL) {
   String cacheKey = assignmentCache.buildKey(key, identifier, treatment);
   assignmentCache.timestamps.put(cacheKey, Calendar.getInstance().getTimeInMillis());
  }
  long now = System.currentTimeMillis();
  List<Treatment> treatmentList = null;
  // Re-send triggers for allocated, non-overridden platform weblabs at most every 10 minutes
  if (Math.abs(now - PlatformWeblabsGlobalState.lastUpdate) >= 600000L) {
   // The timestamp moves before sending, so failed re-sends wait for the next window rather than
   // retrying on each call.
   PlatformWeblabsGlobalState.lastUpdate = now;
   Collection<Treatment> treatments =
           PlatformWeblabsGlobalState.treatmentsByFlag.values();
   treatmentList = new ArrayList<>();
   for (Treatment t : treatments) {
    if (t != null && t.isAllocated() && !t.isOverridden()) {
     treatmentList.add(t);
    }
   }
   // null marks that nothing needs re-sending.
   if (treatmentList.isEmpty()) {
    treatmentList = null;
   }
  }
  // Results and failures of these re-sends are ignored, so triggerResult stays the outcome.
  if (treatmentList != null) {
   for (Treatment t : treatmentList) {
    try {
     sendTriggerRecord(t, key, identifier);
    } catch (MobileWeblabException ignored) {
    }
   }
  }
  return triggerResult;
 }

 /**
  * For each flag the reply holds, the Treatment keeps the reply's treatment and version when both
  * are set. A null treatment takes the client's local default with the Default version, and a null
  * version with a treatment takes the Locked version. Example: a reply TTL of 300 s gives
  * expiration = now + 300000 ms. Flags missing from the reply, or with neither a reply treatment
  * nor a local default, are left out.
  */
 public final WeblabAssignments buildAssignments(Collection<String> flags,
                                                 Map<String, ServiceTreatment> assignments,
                                                 TimeSpan cacheTtl) throws MobileWeblabException {
  if (cacheTtl == null) {
   cacheTtl = defaultTtl;
  }
  long currentTime = System.currentTimeMillis();
  long expiration = currentTime + cacheTtl.getDuration(TimeUnit.MILLISECONDS);
  HashMap<String, Treatment> result =
          new HashMap<String, Treatment>(assignments.size());
  for (String flag : flags) {
   if (assignments.containsKey(flag)) {
    ServiceTreatment rawAssignment = assignments.get(flag);
    String effectiveVersion = rawAssignment.version;
    String effectiveTreatment = rawAssignment.treatment;
    if ((effectiveTreatment == null) || (effectiveVersion == null)) {
     effectiveVersion = (effectiveTreatment == null) ? "com.amazon.weblab.mobile.version.Default"
             : "com.amazon.weblab.mobile.version.Locked";
    }
    if (effectiveTreatment == null) {
     // The local defaults come from ClientSettingsImpl.weblabs, read through an unmodifiable view.
     effectiveTreatment = Collections.unmodifiableMap(((ClientSettingsImpl) attributes).weblabs).get(flag);
    }
    if (effectiveTreatment != null) {
     result.put(flag, new Treatment(flag, effectiveTreatment, effectiveVersion,
             currentTime, expiration, rawAssignment.mayTrigger, 0L));
    }
   }
  }
  return new WeblabAssignments(result);
 }

 /**
  * Sends a one-treatment TriggerRequest. A reply without an entry for the weblab, including an
  * empty 204 reply, is SUCCESSFUL. An entry for it means REJECTED_FOR_ALLOCATION_MISMATCH, and the
  * entry is used as the corrected assignment.
  */
 public final AssignmentResult sendTriggerRecord(Treatment treatment, SessionKey key,
                                                                                OptionalString directedId)
         throws MobileWeblabException {
  String basePath = urlBuilder.resolveEndpoint(key.marketplace, endpoint);
  TriggerRequest request = new TriggerRequest(attributes, key, directedId, Collections.singleton(treatment));
  try {
   WeblabResponse rawResponse = executor.execute(basePath, request);
   Map<String, ServiceTreatment> assignments = rawResponse.assignments;
   final AssignmentResult result;

   if (assignments.containsKey(treatment.weblab)) {
    result = AssignmentResult.REJECTED_FOR_ALLOCATION_MISMATCH;
   } else {
    result = AssignmentResult.SUCCESSFUL;
   }

   if (result == AssignmentResult.REJECTED_FOR_ALLOCATION_MISMATCH) {
    if (TestUtils.isTestMode()) {
     String msg = "Trigger rejected for allocation mismatch for weblab "
             + treatment.weblab
             + " and treatment "
             + treatment.getTreatment();
    }
    // The corrected assignment follows the same rules as fetchAssignments, limited to this weblab.
    // It may be empty when the entry has no treatment and there is no local default.
    Map<String, Treatment> correctedAssignments =
            buildAssignments(Collections.singleton(treatment.weblab), assignments, rawResponse.cacheTtl).assignments;
    // The listener must be a ServiceCallbackBridge, or this cast throws ClassCastException.
    WeblabClientImpl.ServiceCallbackBridge callback = (WeblabClientImpl.ServiceCallbackBridge) listener;
    try {
     callback.client.updateRepository(key, directedId, correctedAssignments);
    } catch (MobileWeblabException e) {
     // Errors while updating the assignments are ignored.
    }
   } else {
    if (TestUtils.isTestMode()) {
     String msg = "Trigger successfully recorded for weblab "
             + treatment.weblab
             + " and treatment "
             + treatment.getTreatment();
    }
   }
   return result;
  } catch (IOException e) {
   if (TestUtils.isTestMode()) {
    String msg = "Exception while recording trigger for weblab "
            + treatment.weblab
            + " and treatment "
            + treatment.getTreatment();
   }
   throw new MobileWeblabException(e);
  } catch (RequestTooLongException e) {
   if (TestUtils.isTestMode()) {
    String msg = "Exception while recording trigger for weblab "
            + treatment.weblab
            + " and treatment "
            + treatment.getTreatment();
   }
   throw new MobileWeblabException(e);
  }
 }
}
