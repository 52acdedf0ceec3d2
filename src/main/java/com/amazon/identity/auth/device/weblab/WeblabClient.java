package com.amazon.identity.auth.device.weblab;

/**
 * The SDK's view of a weblab client: a weblab's treatment by its constant name, recording the
 * trigger.
 */
public interface WeblabClient {
    String getTreatmentAndRecordTrigger(String weblabName);
}
