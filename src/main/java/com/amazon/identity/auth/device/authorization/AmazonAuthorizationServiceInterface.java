/*
 * Binder plumbing for the remote authorization service. Stub is the service side: it decodes an
 * incoming transaction and calls clearAuthorizationState. Proxy is the caller side: it packs the
 * same call into a Parcel and sends it to the service. asInterface chooses between them. Both
 * sides write the descriptor token first, then a presence int and the Bundle, then the package
 * name, and the reply uses the same flag-then-Bundle form, so changing the order on one side
 * breaks the other.
 */
package com.amazon.identity.auth.device.authorization;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the remote authorization service that another app hosts.
 */
public interface AmazonAuthorizationServiceInterface extends IInterface
{

    /**
     * Written by callers and checked by enforceInterface, so both sides must use this exact
     * string. It is also the action the service answers to.
     */
    public static final String DESCRIPTOR = "com.amazon.identity.auth.device.authorization.AmazonAuthorizationServiceInterface";

    public static abstract class Stub extends Binder implements AmazonAuthorizationServiceInterface
    {

        public Stub() {
            // Registers this object under the descriptor, so that queryLocalInterface in
            // asInterface finds it when the caller is in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static AmazonAuthorizationServiceInterface asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A binder from the same process yields the Stub itself and its calls skip
            // marshalling; any other binder gets a Proxy.
            final IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local != null && local instanceof AmazonAuthorizationServiceInterface) {
                return (AmazonAuthorizationServiceInterface)local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags)
                throws RemoteException {
            switch (code) {
                // Interface queries are answered with the descriptor alone.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // Code 1 selects clearAuthorizationState. The proxy below uses the same numbering.
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    Bundle _arg0;
                    // A presence int of 1 means a Bundle follows and 0 means null, matching what
                    // Proxy writes.
                    if ((0 != data.readInt())) {
                        _arg0 = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    final String _arg1 = data.readString();
                    final Bundle _result = this.clearAuthorizationState(_arg0, _arg1);
                    // Must come before the result, because Proxy calls readException before it
                    // reads the presence int.
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
            }
            // Codes not handled above fall to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements AmazonAuthorizationServiceInterface
        {
            public IBinder remote;

            public Proxy(final IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public Bundle clearAuthorizationState(final Bundle bundle, final String packageName) throws RemoteException {
                final Parcel _data = Parcel.obtain();
                final Parcel _reply = Parcel.obtain();
                try {
                    // Checked by enforceInterface on the service side before any argument is read.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (bundle != null) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(packageName);
                    // Flags 0 make this a two-way call, so it returns only once the service has
                    // written its reply.
                    remote.transact(1, _data, _reply, 0);
                    // Rethrows here an exception that the service wrote into the reply.
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        return Bundle.CREATOR.createFromParcel(_reply);
                    }
                    return null;
                } finally {
                    // Parcels from obtain are pooled; the finally block returns both to the pool
                    // on every path, including a thrown exception.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

    }

    /**
     * Clears the authorization state the service holds for the package. The reply carries an
     * error under "AUTH_ERROR_EXECEPTION" when the service fails.
     */
    public Bundle clearAuthorizationState(final Bundle bundle, final String packageName) throws RemoteException;

}
