package com.amazon.weblab.mobile.cache;

/**
 * Whom a cache policy asks for a refresh when a treatment has expired.
 */
public interface CachePolicyListener {
}
