package com.amazon.weblab.mobile.settings;

/**
 * Which of a region's endpoints the service calls. PROD is the primary one.
 */
public enum Endpoint {
    primary, secondary, beta;

    public static final Endpoint PROD = primary;
}
