package com.amazon.identity.auth.device.authorization;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Finds and binds the remote authorization service another app hosts. One binding is held for the
 * process until unbind; it is bound on the application context so any context can release it.
 * getRemoteAndroidService blocks while the service connects, which Android delivers on the main
 * thread, so it must be called off the main thread.
 */
public final class ThirdPartyServiceHelper
{
    /** How long getRemoteAndroidService waits for the bound service to connect. */
    private static final long CONNECT_TIMEOUT_SECONDS = 5;

    private static AuthorizationServiceConnection connection;

    /**
     * The bound service's interface, or null when no service is found or it does not connect.
     * useControlPanel is set by the caller on its last attempt; the lookup is the same for both
     * values.
     */
    public AmazonAuthorizationServiceInterface getRemoteAndroidService(final Context context, final boolean useControlPanel) {
        final AuthorizationServiceConnection current;
        synchronized (ThirdPartyServiceHelper.class) {
            if (connection == null) {
                final Context appContext = context.getApplicationContext();
                final List<ResolveInfo> resolved = appContext.getPackageManager()
                        .queryIntentServices(new Intent(AmazonAuthorizationServiceInterface.DESCRIPTOR), 0);
                if (resolved == null || resolved.isEmpty()) {
                    return null;
                }
                final ServiceInfo service = resolved.get(0).serviceInfo;
                final Intent intent = new Intent(AmazonAuthorizationServiceInterface.DESCRIPTOR)
                        .setClassName(service.packageName, service.name);
                connection = new AuthorizationServiceConnection();
                if (!appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                    unbind(context);
                    return null;
                }
            }
            current = connection;
        }
        // Waits outside the lock, so unbind stays free meanwhile.
        final AmazonAuthorizationServiceInterface service = current.waitForServiceInterface(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        if (service == null) {
            synchronized (ThirdPartyServiceHelper.class) {
                if (connection == current) {
                    unbind(context);
                }
            }
        }
        return service;
    }

    /**
     * Unbinds the service bound by getRemoteAndroidService; does nothing when none is bound.
     */
    public static synchronized void unbind(final Context context) {
        if (connection != null) {
            context.getApplicationContext().unbindService(connection);
            connection = null;
        }
    }
}
