/*
 * Runs ClearAuthStateWrapper.callRemoteService against AuthorizationServiceStandIn. install
 * registers that service with the package manager under the AmazonAuthorizationServiceInterface
 * descriptor action and as what bindService connects to. clear runs the call on a worker thread
 * while pumping the main looper. The tests check the returned Bundle, the service's stored state,
 * bind and unbind counts, and the KuberMetricEvents log lines for success, an unknown package, a
 * dead service and no service.
 */
package com.amazon.identity.auth.device.datastore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.authorization.AmazonAuthorizationServiceInterface;
import com.amazon.identity.auth.device.authorization.ThirdPartyServiceHelper;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import standin.AuthorizationServiceStandIn;

/**
 * The wrapper finds and binds the other app's service (the stand-in), calls it and unbinds.
 * The SDK blocks while the service connects, which Android delivers on the main thread, so the
 * call runs on a worker thread while the test thread runs the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class ClearAuthStateWrapperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AuthorizationServiceStandIn service = new AuthorizationServiceStandIn();

    /** Installs the stand-in as the other app's service, reached through a cross-process binder. */
    private void install() {
        // Any names work, as long as the ResolveInfo and the bind mapping use the same component.
        ComponentName component = new ComponentName("com.example.authservice", "com.example.authservice.AuthService");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = component.getPackageName();
        info.serviceInfo.name = component.getClassName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(AmazonAuthorizationServiceInterface.DESCRIPTOR), info);
        // Forwarding through a plain Binder's onTransact gives a binder with no local interface,
        // so the wrapper goes through the Proxy and Parcels as it would across processes.
        IBinder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return service.transact(code, data, reply, flags);
            }
        };
        shadowOf(app).setComponentNameAndServiceForBindService(component, remote);
    }

    private Object clear() throws Exception {
        FutureTask<Object> call = new FutureTask<>(() -> new ClearAuthStateWrapper().callRemoteService(app, new ThirdPartyServiceHelper()));
        new Thread(call).start();
        // Pumps the main looper until the worker is done, because the service connection is
        // delivered there; without this loop the blocked worker would never see the connection.
        while (!call.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        try {
            return call.get();
        } catch (ExecutionException e) {
            // Rethrows the worker's exception itself, so tests can catch AuthError directly.
            throw (Exception) e.getCause();
        }
    }

    /** An AuthError leaves the service bound (the holding screen unbinds it); each test starts unbound. */
    @After
    public void unbind() {
        ThirdPartyServiceHelper.unbind(app);
    }

    private long events(String text) {
        // Counts the log lines under that tag that contain the text, for the whole test.
        return ShadowLog.getLogsForTag("KuberMetricEvents").stream().filter(l -> l.msg.contains(text)).count();
    }

    @Test
    public void clearsThePackageStateAndUnbinds() throws Exception {
        install();
        // Gives the service stored state for the package so the clear has something to remove.
        service.authorize(app.getPackageName());

        Object result = clear();

        // The service answers with an empty Bundle, and the package's state is gone afterwards.
        assertEquals(0, ((Bundle) result).size());
        assertFalse(service.isAuthorized(app.getPackageName()));
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertEquals(1, events("RemoteAuthServiceFound"));
    }

    @Test
    public void unknownPackageThrowsTheServicesError() throws Exception {
        install();
        try {
            clear();
            throw new AssertionError("no error");
        } catch (AuthError e) {
            assertEquals(AuthError.ERROR_TYPE.ERROR_BAD_PARAM, e.type);
            // Without a prior authorize the service reports ERROR_BAD_PARAM, and the wrapper
            // throws it as an AuthError with the same message.
            assertEquals("No authorization state for " + app.getPackageName(), e.getMessage());
        }
    }

    @Test
    public void deadServiceIsTriedFourTimesThenErrorThread() throws Exception {
        install();
        // With dead set every call fails with DeadObjectException; the test expects four attempts,
        // each binding and unbinding, and then ERROR_THREAD with that exception as cause.
        service.dead = true;
        try {
            clear();
            throw new AssertionError("no error");
        } catch (AuthError e) {
            assertEquals(AuthError.ERROR_TYPE.ERROR_THREAD, e.type);
            assertTrue(e.getCause() instanceof DeadObjectException);
        }
        assertEquals(4, events("[RemoteException]"));
        assertEquals(4, shadowOf(app).getUnboundServiceConnections().size());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void noServiceGivesNull() throws Exception {
        // Without install no service resolves, so the result is null and nothing was bound or
        // unbound.
        assertNull(clear());
        assertTrue(shadowOf(app).getUnboundServiceConnections().isEmpty());
    }
}
