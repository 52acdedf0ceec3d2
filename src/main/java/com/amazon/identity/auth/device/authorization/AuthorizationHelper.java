package com.amazon.identity.auth.device.authorization;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.amazon.identity.auth.device.authorization.api.AuthorizationListener;
import com.amazon.identity.auth.device.authorization.api.AuthzConstants;
import com.amazon.identity.auth.device.dataobject.AppInfo;
import com.amazon.identity.auth.device.utils.DatabaseUtils;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Builds the OAuth2 authorization URL and hands an authorization code to the app.
 */
public class AuthorizationHelper {

    /**
     * The authorization page's URL on the registered host. The state parameter carries the request
     * id and the auth-code choice, which the page sends back in the redirect. The two flags are the
     * browser flow outside the sandbox, the one form this builder has.
     */
    public static String getOAuth2Url(final Context context, final String packageName, final String clientId,
            final String[] scopes, final String requestId, final boolean browserFlow, final boolean sandbox,
            final Bundle options, final AppInfo appInfo) throws MalformedURLException {
        final String state = new Uri.Builder()
                .appendQueryParameter(AuthzConstants.BUNDLE_KEY.REQUEST_ID.val, requestId)
                .appendQueryParameter(AuthzConstants.BUNDLE_KEY.GET_AUTH_CODE.val,
                        String.valueOf(options.getBoolean(AuthzConstants.BUNDLE_KEY.GET_AUTH_CODE.val, false)))
                .build().getEncodedQuery();
        final String query = new Uri.Builder()
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("client_id", clientId)
                .appendQueryParameter("scope", DatabaseUtils.join(scopes, " "))
                .appendQueryParameter("redirect_uri", InternalAuthManager.getInstance(context).getRedirectURI(context))
                .appendQueryParameter("state", state)
                .build().getEncodedQuery();
        return new URL("https://" + appInfo.authzHost + "/authorize?" + query).toString();
    }

    /**
     * Hands the code to the listener as the result, with the client id and redirect URI that the
     * app's server needs to exchange it.
     */
    public static void sendAuthorizationCodeAsResponse(final String code, final String clientId,
            final String redirectURI, final AuthorizationListener listener) {
        final Bundle result = new Bundle();
        result.putString("code", code);
        result.putString("clientId", clientId);
        result.putString("redirectURI", redirectURI);
        listener.onSuccess(result);
    }
}
