/*
 * Gives a weblab's treatment for a session and records the trigger in the background. getTreatment
 * returns at once with the held treatment's value and the Future of a TreatmentCallable run on the
 * executor, so the caller does not wait for the trigger.
 */
package com.amazon.weblab.mobile;

import com.amazon.weblab.mobile.model.AssignmentResult;
import com.amazon.weblab.mobile.model.OptionalString;
import com.amazon.weblab.mobile.model.SessionKey;
import com.amazon.weblab.mobile.service.WeblabClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

/**
 * Source of one weblab's treatment for a session. Each getTreatment submits the trigger of that
 * treatment to the client's executor.
 */
public class TreatmentHandle implements TreatmentSource {
    public final com.amazon.weblab.mobile.model.Treatment treatment;
    public final SessionKey sessionKey;
    public final OptionalString directedId;
    public final ExecutorService executor;
    public final WeblabClient service;

    public TreatmentHandle(com.amazon.weblab.mobile.model.Treatment treatment, SessionKey sessionKey, OptionalString directedId,
                           ExecutorService executor, WeblabClient service, String clientIdentifier) {
        this.treatment = treatment;
        this.sessionKey = sessionKey;
        this.directedId = directedId;
        this.executor = executor;
        this.service = service;
    }

    @Override
    public Treatment getTreatment() throws RejectedExecutionException {
        // Each call submits a new trigger; a shut-down or saturated executor throws
        // RejectedExecutionException before anything is returned.
        Future<AssignmentResult> trigger = this.executor.submit(new TreatmentCallable(this));
        return new PendingTreatment(this.treatment.getTreatment(), trigger);
    }
}
