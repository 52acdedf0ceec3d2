/*
 * Tests the Binder stub of IAuthorizationListener by calling transact as another process would.
 * Each test writes a Parcel with the interface token and the arguments. Recorder logs each
 * callback's name followed by its argument, so even indexes of calls hold names and odd indexes
 * hold values.
 */
package com.amazon.identity.auth.device.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import com.amazon.identity.auth.device.IAuthError;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cross-process listener decodes each transaction into its callback. */
@RunWith(RobolectricTestRunner.class)
public class IAuthorizationListenerTest {

    static class Recorder extends IAuthorizationListener.Stub {
        final List<Object> calls = new ArrayList<>();

        @Override
        public void onSuccess(Bundle bundle) {
            calls.add("success");
            calls.add(bundle);
        }

        @Override
        public void onError(IAuthError error) {
            calls.add("error");
            calls.add(error);
        }

        @Override
        public void onCancel(Bundle bundle) {
            calls.add("cancel");
            calls.add(bundle);
        }
    }

    /**
     * Writes a nullable Bundle in the usual AIDL form for a parcelable: an int 0 for null,
     * otherwise 1 followed by the bundle. setDataPosition(0) rewinds so the stub reads from the
     * start.
     */
    private static Parcel bundleCall(Bundle bundle) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(IAuthorizationListener.DESCRIPTOR);
        if (bundle == null) {
            data.writeInt(0);
        } else {
            data.writeInt(1);
            bundle.writeToParcel(data, 0);
        }
        data.setDataPosition(0);
        return data;
    }

    @Test
    public void codesOneAndThreeDeliverTheParcelledBundle() throws Exception {
        Recorder listener = new Recorder();
        Bundle result = new Bundle();
        result.putString("code", "abc");

        // Code 1 maps to onSuccess and 3 to onCancel (2, onError, is tested below); transact
        // returns true for a handled code.
        assertTrue(listener.transact(1, bundleCall(result), Parcel.obtain(), 0));
        assertTrue(listener.transact(3, bundleCall(null), Parcel.obtain(), 0));

        assertEquals("success", listener.calls.get(0));
        assertEquals("abc", ((Bundle) listener.calls.get(1)).getString("code"));
        assertEquals("cancel", listener.calls.get(2));
        // The 0 flag comes back as a null bundle.
        assertNull(listener.calls.get(3));
    }

    @Test
    public void codeTwoGivesTheLocalErrorOrAProxy() throws Exception {
        Recorder listener = new Recorder();
        IAuthError local = new IAuthError.Stub() { };
        Binder foreign = new Binder();

        // A binder from a local IAuthError.Stub resolves to that same object; a bare Binder has no
        // local interface and gets wrapped in a Proxy.
        for (android.os.IBinder binder : new android.os.IBinder[] {local.asBinder(), foreign}) {
            Parcel data = Parcel.obtain();
            data.writeInterfaceToken(IAuthorizationListener.DESCRIPTOR);
            data.writeStrongBinder(binder);
            data.setDataPosition(0);
            listener.transact(2, data, Parcel.obtain(), 0);
        }

        assertSame(local, listener.calls.get(1));
        assertSame(foreign, ((IAuthError) listener.calls.get(3)).asBinder());
        assertTrue(listener.calls.get(3) instanceof IAuthError.Stub.Proxy);
    }

    @Test
    public void interfaceQueryAnswersTheDescriptor() throws Exception {
        Recorder listener = new Recorder();
        Parcel reply = Parcel.obtain();

        // INTERFACE_TRANSACTION needs no interface token; the stub writes its descriptor into
        // reply and calls no callback.
        assertTrue(listener.transact(IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), reply, 0));
        reply.setDataPosition(0);

        assertEquals(IAuthorizationListener.DESCRIPTOR, reply.readString());
        assertTrue(listener.calls.isEmpty());
    }
}
