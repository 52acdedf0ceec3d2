/*
 * Ties MAPServiceConnection to the AmazonAuthorizationServiceInterface Binder type by giving its
 * class and turning the service's IBinder into that interface through Stub.asInterface, which
 * yields a local object in-process and a proxy otherwise.
 */
package com.amazon.identity.auth.device.authorization;

import android.os.IBinder;
import android.os.IInterface;

public class AuthorizationServiceConnection extends MAPServiceConnection<AmazonAuthorizationServiceInterface>
{
    public static final String serviceClassName = AuthorizationServiceConnection.class.getName();

    @Override
    public Class<AmazonAuthorizationServiceInterface> getServiceInterfaceClass() {
        return AmazonAuthorizationServiceInterface.class;
    }

    @Override
    public IInterface getServiceInterface(final IBinder serviceBinder) {
        return AmazonAuthorizationServiceInterface.Stub.asInterface(serviceBinder);
    }

}
