/*
 * Computes an assignment result from its TreatmentHandle when run. A locally overridden treatment
 * is checked first and gives OVERRIDDEN_LOCALLY; an allocated one is fetched from the handle's
 * service with its session key and directed id; any other gives OVERRIDDEN.
 */
package com.amazon.weblab.mobile;

import com.amazon.weblab.mobile.model.OptionalString;
import com.amazon.weblab.mobile.model.AssignmentResult;

import java.util.concurrent.Callable;

public class TreatmentCallable implements Callable {
    public final TreatmentHandle handle;

    public TreatmentCallable(TreatmentHandle handle) {
        this.handle = handle;
    }

    @Override
    public Object call() throws Exception {
        TreatmentHandle currentHandle = this.handle;
        if (currentHandle.treatment.isOverridden()) {
            return AssignmentResult.OVERRIDDEN_LOCALLY;
        }
        if (currentHandle.treatment.isAllocated()) {
            return currentHandle.service.fetchTreatment(currentHandle.treatment, currentHandle.sessionKey, new OptionalString(currentHandle.directedId.value));
        }
        return AssignmentResult.OVERRIDDEN;
    }
}
