/*
 * Defines a Binder callback with three results (success, error and cancel) so that authorization
 * outcomes can cross process boundaries. Stub decodes each incoming transaction by its code (1
 * onSuccess, 2 onError, 3 onCancel), rebuilds the arguments from the parcel and calls the
 * subclass's implementation. Default supplies no-op methods.
 */
package com.amazon.identity.auth.device.authorization;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.amazon.identity.auth.device.IAuthError;

public interface IAuthorizationListener extends IInterface
{

    /**
     * Callers write this string into each parcel and enforceInterface checks it, so both sides
     * must use the same value.
     */
    public static final String DESCRIPTOR = "com.amazon.identity.auth.device.authorization.IAuthorizationListener";

    public static abstract class Stub extends Binder implements IAuthorizationListener
    {

        public Stub() {
            // attachInterface lets queryLocalInterface on this binder return the object itself, so
            // in-process callers skip parceling.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags)
                throws RemoteException {
            switch (code) {
                // Replying with the descriptor lets the other side confirm which interface this
                // binder implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _arg0;
                    // The leading int marks presence. 0 means the Bundle was null, and any other
                    // value means a parceled Bundle follows.
                    if ((0 != data.readInt())) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onSuccess(_arg0);
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    IAuthError _arg1;
                    // The error arrives as a live binder object rather than as a parcelable copy.
                    final IBinder binder = data.readStrongBinder();
                    if (binder == null) {
                        _arg1 = null;
                    } else {
                        // Use the local implementation when available, otherwise a remote proxy
                        final IInterface local = binder.queryLocalInterface("com.amazon.identity.auth.device.IAuthError");
                        if (local != null && local instanceof IAuthError) {
                            _arg1 = (IAuthError)local;
                        } else {
                            _arg1 = new IAuthError.Stub.Proxy(binder);
                        }
                    }
                    this.onError(_arg1);
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _arg2;
                    if ((0 != data.readInt())) {
                        _arg2 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg2 = null;
                    }
                    this.onCancel(_arg2);
                    reply.writeNoException();
                    return true;
            }
            // Other codes go to Binder's own handling, which covers system transactions and
            // returns false for unknown codes.
            return super.onTransact(code, data, reply, flags);
        }

    }

    public void onSuccess(final Bundle bundle) throws RemoteException;

    public void onError(final IAuthError error) throws RemoteException;

    public void onCancel(final Bundle bundle) throws RemoteException;

    /**
     * asBinder returns null here, so a Default instance can't be passed across a Binder.
     */
    public static class Default implements IAuthorizationListener
    {

        @Override
        public void onSuccess(final Bundle bundle) throws RemoteException {
        }

        @Override
        public void onError(final IAuthError error) throws RemoteException {
        }

        @Override
        public void onCancel(final Bundle bundle) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }

    }
}
