package com.amazon.identity.auth.device.authorization;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Connection to a bound service that turns its binder into the service interface T and lets a
 * caller wait for it. Android delivers the connection on the main thread, so the wait must be on
 * another thread.
 */
public abstract class MAPServiceConnection<T extends IInterface> implements ServiceConnection
{
    private final CountDownLatch connected = new CountDownLatch(1);
    private volatile T serviceInterface;

    public abstract Class<T> getServiceInterfaceClass();

    public abstract IInterface getServiceInterface(final IBinder serviceBinder);

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
        serviceInterface = getServiceInterfaceClass().cast(getServiceInterface(service));
        connected.countDown();
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        serviceInterface = null;
    }

    /**
     * Waits at most the given time for the connection; the service interface, or null when it
     * has not connected or has gone.
     */
    public T waitForServiceInterface(final long timeout, final TimeUnit unit) {
        try {
            connected.await(timeout, unit);
        } catch (final InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return serviceInterface;
    }
}
