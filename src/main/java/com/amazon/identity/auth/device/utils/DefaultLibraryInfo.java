/*
 * Holds one shared, mutable region setting that starts as Region.AUTO.
 */
package com.amazon.identity.auth.device.utils;

import com.amazon.identity.auth.device.api.authorization.Region;

public abstract class DefaultLibraryInfo {
    public static Region region = Region.AUTO;
}
