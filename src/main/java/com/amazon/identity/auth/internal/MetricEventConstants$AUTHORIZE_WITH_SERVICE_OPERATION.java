package com.amazon.identity.auth.internal;

/**
 * Empty holder; no event names are defined in this class.
 */
public final class MetricEventConstants$AUTHORIZE_WITH_SERVICE_OPERATION {
    public static final class EVENT {
    }
}
