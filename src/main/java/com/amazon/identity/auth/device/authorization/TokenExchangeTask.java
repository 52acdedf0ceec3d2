/*
 * Runs on whatever thread executes it: it reads the package's registration, asks the token vendor
 * to trade the parsed response's code for tokens, and reports a single result to the listener. Any
 * AuthError, a missing registration included, goes to onError instead of onSuccess, so the
 * listener gets one callback unless some other exception escapes.
 */
package com.amazon.identity.auth.device.authorization;

import android.content.Context;
import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.appid.AppIdentifier;
import com.amazon.identity.auth.device.authorization.api.AuthorizationListener;
import com.amazon.identity.auth.device.dataobject.AppInfo;
import com.amazon.identity.auth.device.dataobject.AuthorizationToken;
import com.amazon.identity.auth.device.endpoint.TokenVendor;

/**
 * Exchanges the authorization code of a parsed response for tokens and hands the result to the
 * listener: the access token when the extras ask for it.
 */
public class TokenExchangeTask implements Runnable {
    public final AuthorizationHelper oauth;
    public final Bundle response;
    public final Context context;
    public final String packageName;
    public final String deviceType;
    public final String directedId;
    public final TokenVendor tokenVendor;
    public final AppIdentifier appIdentifier;
    public final boolean brokered;
    public final Bundle extras;
    public final AuthorizationListener listener;

    public TokenExchangeTask(final AuthorizationHelper oauth, final Bundle response, final Context context,
            final String packageName, final String deviceType, final String directedId, final TokenVendor tokenVendor,
            final AppIdentifier appIdentifier, final boolean brokered, final Bundle extras,
            final AuthorizationListener listener) {
        this.oauth = oauth;
        this.response = response;
        this.context = context;
        this.packageName = packageName;
        this.deviceType = deviceType;
        this.directedId = directedId;
        this.tokenVendor = tokenVendor;
        this.appIdentifier = appIdentifier;
        this.brokered = brokered;
        this.extras = extras;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            final AppInfo appInfo = appIdentifier.getAppInfo(packageName, context);
            if (appInfo == null) {
                throw new AuthError("No registration for package " + packageName, AuthError.ERROR_TYPE.ERROR_BAD_PARAM);
            }
            final AuthorizationToken[] tokens = tokenVendor.vendNewTokensFromCode(response.getString("code"),
                    InternalAuthManager.getInstance(context).getRedirectURI(context), appInfo, directedId, deviceType);
            final Bundle result = new Bundle();
            // Only the first vended token is returned, under accessToken, and only when this
            // extras flag is true; a missing key reads as false, and then the listener gets an
            // empty Bundle.
            if (extras.getBoolean("com.amazon.identity.auth.device.authorization.returnAccessToken")) {
                result.putString("accessToken", tokens[0].token);
            }
            listener.onSuccess(result);
        } catch (final AuthError e) {
            listener.onError(e);
        }
    }
}
