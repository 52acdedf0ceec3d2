/*
 * Declares a Binder interface that has no calls of its own, together with a server-side Stub, a
 * client-side Proxy and a Default with no binder. The Stub registers its descriptor when it is
 * built and answers the descriptor query itself. Every other transaction code goes to Binder. The
 * Proxy only wraps a remote IBinder and hands it back from asBinder.
 */
package com.amazon.identity.auth.device;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAuthError extends IInterface {
    public abstract class Stub extends Binder implements IAuthError {
        public Stub() {
            // Binds the descriptor to this object, so queryLocalInterface with the same string
            // returns it within the process.
            attachInterface(this, "com.amazon.identity.auth.device.IAuthError");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only the interface descriptor query (INTERFACE_TRANSACTION) is handled here
            if(code != INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }

            // Must match the string attached in the constructor, so that descriptor checks by
            // callers succeed.
            reply.writeString("com.amazon.identity.auth.device.IAuthError");
            return true;
        }

        public static class Proxy implements IAuthError {
            public IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }
        }
    }

    class Default implements IAuthError {
        @Override
        public IBinder asBinder() {
            // Returns null because a Default is not backed by any binder.
            return null;
        }
    }
}
