package com.amazon.weblab.mobile.service;

/**
 * A weblab's assignment as the service sends it. treatment and version are null for an invalid
 * weblab; fromCache is the service's may-trigger flag.
 */
public class ServiceTreatment {
    public final String weblab;
    public final String treatment;
    public final String version;
    public final boolean fromCache;

    public ServiceTreatment(String weblab, String treatment, String version, boolean fromCache) {
        this.weblab = weblab;
        this.treatment = treatment;
        this.version = version;
        this.fromCache = fromCache;
    }
}
