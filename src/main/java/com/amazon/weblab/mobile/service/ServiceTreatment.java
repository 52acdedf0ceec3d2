package com.amazon.weblab.mobile.service;

/**
 * A weblab's assignment as the service sends it. treatment and version are null for an invalid
 * weblab; mayTrigger is the service's MayTrigger flag.
 */
public class ServiceTreatment {
    public final String weblab;
    public final String treatment;
    public final String version;
    public final boolean mayTrigger;

    public ServiceTreatment(String weblab, String treatment, String version, boolean mayTrigger) {
        this.weblab = weblab;
        this.treatment = treatment;
        this.version = version;
        this.mayTrigger = mayTrigger;
    }
}
