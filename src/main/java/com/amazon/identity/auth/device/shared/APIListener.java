package com.amazon.identity.auth.device.shared;

/**
 * Marks the listeners that the SDK's public calls accept.
 */
public interface APIListener {
}
