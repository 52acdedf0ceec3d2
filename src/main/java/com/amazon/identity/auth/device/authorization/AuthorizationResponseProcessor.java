/*
 * Turns the redirect URI of an authorization request into a listener callback. The URI is parsed
 * into a bundle. A cancel cause ends in onCancel, an auth-code flag sends the code back with the
 * client ID and redirect URI, and a parse AuthError ends in onError. Any other result is handed to
 * a TokenExchangeTask on ThreadUtils.executor, and that task reports through a wrapper listener
 * that tolerates a null listener.
 */
package com.amazon.identity.auth.device.authorization;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.appid.AppIdentifier;
import com.amazon.identity.auth.device.authorization.api.AuthorizationListener;
import com.amazon.identity.auth.device.authorization.api.AuthzConstants;
import com.amazon.identity.auth.device.endpoint.TokenVendor;
import com.amazon.identity.auth.device.thread.ThreadUtils;

// Stateless; the code for token exchange runs asynchronously.
public final class AuthorizationResponseProcessor
{
    /*
     * Parses the redirect URI and either cancels, returns the authorization code,
     * or exchanges the code for a token on a background thread.
     */
    public static void handleResponse(final Context context, final Uri response, final String[] scopes,
            final boolean getAccessToken, final AuthorizationListener listener) {
        final AuthorizationUriParser parser = new AuthorizationUriParser();

        final Bundle parsedFromURL;
        try {
            parsedFromURL = parser.parse(response, scopes);
            // CAUSE_ID is checked first, so a cancellation wins even when GET_AUTH_CODE is also
            // set.
            if (parsedFromURL.containsKey(AuthzConstants.BUNDLE_KEY.CAUSE_ID.val)) {
                if (null != listener) {
                    listener.onCancel(parsedFromURL);
                }
                return;
            } else if (parsedFromURL.getBoolean(AuthzConstants.BUNDLE_KEY.GET_AUTH_CODE.val, false)) {
                final String clientId = InternalAuthManager.getInstance(context).getClientId();
                final String redirectURI = InternalAuthManager.getInstance(context).getRedirectURI(context);

                AuthorizationHelper.sendAuthorizationCodeAsResponse(
                        parsedFromURL.getString("code"), clientId, redirectURI, listener);
                return;
            }
        } catch (final AuthError e) {
            if (null != listener) {
                listener.onError(e);
            }
            return;
        }

        final Bundle extras = new Bundle();
        // Passes the caller's flag to the task. For AuthorizationRequest it is true only when an
        // original request was wrapped.
        extras.putBoolean("com.amazon.identity.auth.device.authorization.returnAccessToken", getAccessToken);

        final AuthorizationHelper oauth = new AuthorizationHelper();

        // Creates the shared AuthorizationState on first use so that deviceType can be read here.
        if (AuthorizationState.instance == null) {
            AuthorizationState.instance = new AuthorizationState();
        }
        final String deviceType = AuthorizationState.instance.deviceType;
        final String packageName = context.getPackageName();
        final boolean brokered = false;
        final TokenVendor tokenVendor = new TokenVendor();
        final AppIdentifier deviceAppId = new AppIdentifier();

        // Forwards each callback only when listener is non-null, so the task can call the wrapper
        // without checking.
        AuthorizationListener wrapper = new AuthorizationListener() {

            @Override
            public void onSuccess(Bundle result) {
                if (null != listener) {
                    listener.onSuccess(result);
                }
            }

            @Override
            public void onError(AuthError e) {
                if (null != listener) {
                    listener.onError(e);
                }
            }

            @Override
            public void onCancel(Bundle result) {
                if (null != listener) {
                    listener.onCancel(result);
                }
            }

        };

        // Runs off the calling thread, so handleResponse returns before the exchange finishes and
        // results arrive on the executor's thread.
        ThreadUtils.executor.execute(new TokenExchangeTask(oauth, parsedFromURL, context, packageName,
                deviceType, null, tokenVendor, deviceAppId, brokered, extras, wrapper));

    }

}
