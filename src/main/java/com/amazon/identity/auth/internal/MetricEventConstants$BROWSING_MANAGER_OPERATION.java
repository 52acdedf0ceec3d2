package com.amazon.identity.auth.internal;

/**
 * Neither nested class declares members; names are passed as literals.
 */
public final class MetricEventConstants$BROWSING_MANAGER_OPERATION {
    public static final class OPERATION {
    }

    public static final class STATUS {
    }
}
