package com.amazon.identity.auth.device.api.authorization;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.ResponseUriHelper;
import com.amazon.identity.auth.device.SSOSupportActivity;
import com.amazon.identity.auth.device.appid.AppIdentifier;
import com.amazon.identity.auth.device.authorization.AuthorizationRequest;
import com.amazon.identity.auth.device.authorization.api.AuthorizationListener;
import com.amazon.identity.auth.device.dataobject.AppInfo;
import com.amazon.identity.auth.internal.BrowsingExperienceManager;

/**
 * Starts a sign-in: the authorization page opens in the browser while SSOSupportActivity holds the
 * app's screen, and the redirect, received by WorkflowActivity, ends in the listener.
 */
public final class AuthorizationManager {

    /**
     * Told when a sign-in's listener has got its result.
     */
    public interface AuthResultCallBack {
        void onAuthResult();
    }

    public static AuthResultCallBack authResultCallBack;

    public static void setAuthResultCallBack(final AuthResultCallBack callBack) {
        authResultCallBack = callBack;
    }

    /**
     * Signs in with the app's registration (its AppInfo row) for the scopes; options may set
     * AuthzConstants.BUNDLE_KEY.GET_AUTH_CODE to get the authorization code instead of a token.
     * Every result, a failure to start included, reaches the listener and then the registered
     * AuthResultCallBack.
     */
    public static void authorize(final AuthorizeRequest request, final String[] scopes, final Bundle options,
            final AuthorizationListener listener) {
        final Context context = request.getRequestContext().getContext();
        final AuthorizationListener resultListener = new AuthorizationListener() {
            @Override
            public void onSuccess(final Bundle result) {
                listener.onSuccess(result);
                notifyResult();
            }

            @Override
            public void onError(final AuthError error) {
                listener.onError(error);
                notifyResult();
            }

            @Override
            public void onCancel(final Bundle result) {
                listener.onCancel(result);
                notifyResult();
            }
        };
        try {
            final AppInfo appInfo = new AppIdentifier().getAppInfo(context.getPackageName(), context);
            if (appInfo == null) {
                throw new AuthError("No registration for package " + context.getPackageName(),
                        AuthError.ERROR_TYPE.ERROR_BAD_PARAM);
            }
            final AuthorizationRequest authorizationRequest = new AuthorizationRequest(request, appInfo.clientId,
                    scopes, options, appInfo, resultListener);
            ResponseUriHelper.getInstance(context).activeRequests.put(authorizationRequest.requestId,
                    authorizationRequest);
            final Intent holdingScreen = new Intent(context, SSOSupportActivity.class);
            if (!(context instanceof Activity)) {
                holdingScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(holdingScreen);
            BrowsingExperienceManager.getInstance(context).openUrl(request.getRequestContext(),
                    authorizationRequest.getUrl(context));
        } catch (final AuthError e) {
            resultListener.onError(e);
        }
    }

    static void notifyResult() {
        if (authResultCallBack != null) {
            authResultCallBack.onAuthResult();
        }
    }
}
