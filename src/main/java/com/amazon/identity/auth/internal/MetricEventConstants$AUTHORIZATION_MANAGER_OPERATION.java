package com.amazon.identity.auth.internal;

/**
 * Declares no members; callers use string literals for operation names.
 */
public final class MetricEventConstants$AUTHORIZATION_MANAGER_OPERATION {
    public static final class OPERATION {
    }
}
