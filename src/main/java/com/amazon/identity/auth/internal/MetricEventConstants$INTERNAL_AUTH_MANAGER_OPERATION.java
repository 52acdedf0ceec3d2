package com.amazon.identity.auth.internal;

/**
 * Declares no members; operation names are not defined here.
 */
public final class MetricEventConstants$INTERNAL_AUTH_MANAGER_OPERATION {
    public static final class OPERATION {
    }
}
