/*
 * Declares the callbacks an authorization request reports through, carrying a Bundle on success or
 * cancel and an AuthError on failure.
 */
package com.amazon.identity.auth.device.authorization.api;

import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.CancellableListener;
import com.amazon.identity.auth.device.shared.APIListener;

/**
 * Binds CancellableListener's three type parameters to Bundle, Bundle and AuthError.
 */
public interface AuthorizationListener extends APIListener, CancellableListener<Bundle, Bundle, AuthError>
{
   @Override
   public abstract void onSuccess(final Bundle result);
   
   @Override
   public abstract void onError(final AuthError error);
   
   @Override
   public abstract void onCancel(final Bundle result);
}
