/*
 * Checks that an empty IAuthError.Stub answers Binder's INTERFACE_TRANSACTION by writing its
 * interface descriptor into the reply.
 */
package com.amazon.identity.auth.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The error binder answers the interface query with its descriptor. */
@RunWith(RobolectricTestRunner.class)
public class IAuthErrorTest {

    @Test
    public void interfaceQueryAnswersTheDescriptor() throws Exception {
        Parcel reply = Parcel.obtain();

        assertTrue(new IAuthError.Stub() { }.transact(IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), reply, 0));
        // Writing left the position after the string; rewinding lets readString read it from the
        // start.
        reply.setDataPosition(0);

        assertEquals("com.amazon.identity.auth.device.IAuthError", reply.readString());
    }
}
