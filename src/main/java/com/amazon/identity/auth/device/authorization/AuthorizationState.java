package com.amazon.identity.auth.device.authorization;

import android.os.Build;

/**
 * Process-wide sign-in state: the device type that the token exchange reports.
 */
public final class AuthorizationState {
    public static AuthorizationState instance;
    public final String deviceType = Build.MODEL;
}
