/*
 * Holds a treatment name together with the Future of its assignment result; the constructor
 * rejects a null for either with an IllegalArgumentException naming the missing argument.
 */
package com.amazon.weblab.mobile;

import com.amazon.weblab.mobile.model.AssignmentResult;

import java.util.concurrent.Future;

public class PendingTreatment implements Treatment {
    public String treatment;
    public Future<AssignmentResult> trigger;

    public PendingTreatment(String treatment, Future<AssignmentResult> trigger) throws IllegalArgumentException {
        if (treatment == null) {
            throw new IllegalArgumentException("treatment can't be null");
        } else if (trigger == null) {
            throw new IllegalArgumentException("trigger can't be null");
        } else {
            this.treatment = treatment;
            this.trigger = trigger;
        }
    }
}
