/*
 * Constant interface holding two name-and-version string pairs that implementers or callers can
 * read directly.
 */
package com.amazon.identity.auth.map.device.utils;

public interface MAPVersionInfo {
    /**
     * Pairs with LWA_VERSION_NAME, while VERSION pairs with VERSION_NAME.
     */
    public static final String LWA_VERSION = "2.0.1";
    public static final String LWA_VERSION_NAME = "LWASDK";
    public static final String VERSION = "3.5.1";
    public static final String VERSION_NAME = "AmazonAuthenticationSDK";
}
