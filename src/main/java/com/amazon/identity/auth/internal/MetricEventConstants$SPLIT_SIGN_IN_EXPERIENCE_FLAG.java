package com.amazon.identity.auth.internal;

/**
 * Empty holder with no event constants declared in it.
 */
public final class MetricEventConstants$SPLIT_SIGN_IN_EXPERIENCE_FLAG {
    public static final class EVENT {
    }
}
