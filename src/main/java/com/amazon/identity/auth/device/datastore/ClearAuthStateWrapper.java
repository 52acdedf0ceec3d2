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
  public Object doWithService(Context context, AmazonAuthorizationServiceInterface service)
    throws AuthError, RemoteException
  {
    Bundle reply = service.clearAuthorizationState(null, context.getPackageName());
    // A null reply counts as success; only the presence of the "AUTH_ERROR_EXECEPTION" key marks a
    // failure.
    if ((reply != null) && (reply.containsKey("AUTH_ERROR_EXECEPTION"))) {
      throw AuthError.extractError(reply);
    }
    return new Bundle();
  }
}
