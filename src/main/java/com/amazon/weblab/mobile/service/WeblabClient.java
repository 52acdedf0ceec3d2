/*
 * Defines two service calls, both scoped to a session key and an optional directed id and both
 * able to fail with MobileWeblabException. One fetches treatments for a collection of weblabs in
 * one go. The other fetches the result for a single treatment.
 */
package com.amazon.weblab.mobile.service;

import com.amazon.weblab.mobile.model.AssignmentResult;
import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.model.OptionalString;
import com.amazon.weblab.mobile.model.SessionKey;
import com.amazon.weblab.mobile.model.Treatment;

import java.util.Collection;

public interface WeblabClient {

    WeblabAssignments fetchAssignments(SessionKey sessionKey, OptionalString directedId, Collection<String> weblabs) throws MobileWeblabException;
    
    AssignmentResult fetchTreatment(Treatment treatment, SessionKey sessionKey, OptionalString directedId) throws MobileWeblabException;
}
