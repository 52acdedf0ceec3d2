package com.amazon.identity.auth.map.device.utils;

/**
 * Compile-time constants get inlined into callers, so recompile dependents after changing.
 */
public interface MAPVersionInfo
{
    public static final String VERSION = "3.5.0";

    public static final String VERSION_NAME = "AmazonAuthenticationSDK";

    public static final String LWA_VERSION_NAME = "LWASDK";

    public static final String LWA_VERSION = "1.3.2";
}
