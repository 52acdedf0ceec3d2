package com.amazon.identity.auth.device.api.authorization;

/**
 * The region of the sign-in service; AUTO leaves it to the app's registration.
 */
public enum Region {
    AUTO
}
