package com.amazon.identity.auth.internal;

/**
 * Empty holder; no metric names are declared in this class.
 */
public final class MetricEventConstants$WEBLAB_TRIGGER_METRICS {
    public static final class METRIC {

    }
}
