/*
 * Empty class with no members, so it builds no policies.
 */
package com.amazon.weblab.mobile.cache;

public class CachePolicyFactory {
}
