/*
 * Asks the bound authorization service to clear the authorization state for the calling app's
 * package. An error reply is turned into a thrown AuthError; otherwise an empty Bundle is
 * returned.
 */
package com.amazon.identity.auth.device.datastore;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.authorization.AmazonAuthorizationServiceInterface;
import com.amazon.identity.auth.device.utils.LWAServiceWrapper;

public final class ClearAuthStateWrapper
  extends LWAServiceWrapper
{
  @Override
  public Object doWithService(Context paramContext, AmazonAuthorizationServiceInterface paramAmazonAuthorizationServiceInterface)
    throws AuthError, RemoteException
  {
    Bundle localBundle = paramAmazonAuthorizationServiceInterface.clearAuthorizationState(null, paramContext.getPackageName());
    // A null reply counts as success; only the presence of the "AUTH_ERROR_EXECEPTION" key marks a
    // failure.
    if ((localBundle != null) && (localBundle.containsKey("AUTH_ERROR_EXECEPTION"))) {
      throw AuthError.extractError(localBundle);
    }
    return new Bundle();
  }
}
