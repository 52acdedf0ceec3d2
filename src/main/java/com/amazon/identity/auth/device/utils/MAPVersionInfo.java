/*
 * Holds constant SDK name strings plus separate SDK and LWA version strings.
 */
package com.amazon.identity.auth.device.utils;

public interface MAPVersionInfo {
	public static final String VERSION_NAME = "AmazonAuthenticationSDK";

	public static final String VERSION = "3.3.1";
	public static final String LWA_VERSION = "1.0.1";

}
