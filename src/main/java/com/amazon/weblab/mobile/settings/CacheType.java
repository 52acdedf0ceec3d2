package com.amazon.weblab.mobile.settings;

/**
 * How cached treatments expire: never, after the configured duration, or at the expiry the
 * service suggests. The client dispatches on the ordinal.
 */
public enum CacheType {
    NONE, TTL, AUTO
}
