/*
 * Stand-in, not part of the SDK: the remote authorization service that another app hosts and the
 * SDK binds over Binder. It holds authorization state per package, clears a package's state on
 * request and answers a package it holds nothing for with the error Bundle the SDK reads. Marked
 * dead, it throws DeadObjectException as a dead service's binder does.
 */
package standin;

import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.RemoteException;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.authorization.AmazonAuthorizationServiceInterface;

import java.util.HashSet;
import java.util.Set;

public final class AuthorizationServiceStandIn extends AmazonAuthorizationServiceInterface.Stub {
    private final Set<String> authorized = new HashSet<>();
    public volatile boolean dead;

    public synchronized void authorize(String packageName) {
        authorized.add(packageName);
    }

    public synchronized boolean isAuthorized(String packageName) {
        return authorized.contains(packageName);
    }

    @Override
    public synchronized Bundle clearAuthorizationState(Bundle bundle, String packageName) throws RemoteException {
        if (dead) {
            throw new DeadObjectException();
        }
        Bundle reply = new Bundle();
        if (!authorized.remove(packageName)) {
            reply.putSerializable(AuthError.AUTH_ERROR_EXECEPTION,
                    new AuthError("No authorization state for " + packageName, AuthError.ERROR_TYPE.ERROR_BAD_PARAM));
        }
        return reply;
    }
}
