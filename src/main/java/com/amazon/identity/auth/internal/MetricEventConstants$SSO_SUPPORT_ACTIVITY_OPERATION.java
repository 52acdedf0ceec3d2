package com.amazon.identity.auth.internal;

/**
 * Declares no members; operation names are not defined here.
 */
public final class MetricEventConstants$SSO_SUPPORT_ACTIVITY_OPERATION {
    public static final class OPERATION {
    }
}
