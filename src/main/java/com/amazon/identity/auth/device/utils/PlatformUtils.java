/*
 * Reports whether the package manager lists the named system feature.
 */
package com.amazon.identity.auth.device.utils;

import android.content.Context;

public final class PlatformUtils {

    public static boolean isFireOs(final Context context) {
        return context.getPackageManager().hasSystemFeature("com.amazon.software.fireos");
    }
}
