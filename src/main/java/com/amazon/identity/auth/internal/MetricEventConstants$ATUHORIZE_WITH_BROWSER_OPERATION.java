package com.amazon.identity.auth.internal;

/**
 * Declares no members; the shown callers pass event names as literals.
 */
public final class MetricEventConstants$ATUHORIZE_WITH_BROWSER_OPERATION {
    public static final class EVENT {
    }
}
