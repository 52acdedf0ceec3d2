package com.amazon.identity.auth.internal;

/**
 * Empty holder; the business metric name appears as a literal.
 */
public final class MetricEventConstants$BUSINESS_METRICS {
    public static final class METRIC {

    }
}
