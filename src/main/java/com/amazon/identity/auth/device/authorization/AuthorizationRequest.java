/*
 * Holds the inputs of an interactive authorization request, builds its OAuth2 URL through
 * AuthorizationHelper, and passes the redirect URI that comes back to
 * AuthorizationResponseProcessor. The constructor fills the fields that getUrl and handleResponse
 * read later.
 */
package com.amazon.identity.auth.device.authorization;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.amazon.identity.auth.device.ActiveRequest;
import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.api.authorization.AuthorizeRequest;
import com.amazon.identity.auth.device.authorization.api.AuthorizationListener;
import com.amazon.identity.auth.device.dataobject.AppInfo;

import java.net.MalformedURLException;

/**
 * Represents an authorization request that is answered through a redirect URI.
 */
public class AuthorizationRequest extends ActiveRequest
{
    public final String[] scopes;
    public final Bundle options;
    public final AuthorizationListener listener;
    public final String clientId;
    public final AppInfo appInfo;

    public AuthorizationRequest(final AuthorizeRequest originalRequest, final String clientId, final String[] scopes,
            final Bundle options, final AppInfo appInfo, final AuthorizationListener listener) {
        super(originalRequest);
        this.clientId = clientId;
        this.scopes = scopes;
        this.options = options;
        this.appInfo = appInfo;
        this.listener = listener;

        if (null != originalRequest) {
            // Writes into the caller's options bundle, so options must be non-null whenever
            // originalRequest is non-null.
            options.putString("InteractiveRequestType", originalRequest.getRequestType());
        }
    }

    @Override
    public String getUrl(final Context context) throws AuthError {
        try {
            // requestId comes from ActiveRequest.
            return AuthorizationHelper.getOAuth2Url(context, context.getPackageName(), this.clientId, this.scopes,
                    this.requestId, true, false, this.options, this.appInfo);
        } catch (final MalformedURLException e) {
            // Callers see only AuthError; a bad URL becomes an AuthError of type ERROR_BAD_PARAM.
            throw new AuthError("MalformedURLException", e, AuthError.ERROR_TYPE.ERROR_BAD_PARAM);
        }
    }

    @Override
    public boolean handleResponse(final Uri response, final Context context) {
        // An access token is requested only when this request wraps an original request.
        final boolean isPublicClientBrokeredAuthorization = this.originalRequest != null;

        // Outcomes reach the listener, possibly later from a background thread, so true is
        // returned for every response whatever the parse gives.
        AuthorizationResponseProcessor.handleResponse(context, response, scopes, isPublicClientBrokeredAuthorization,
                listener);
        return true;
    }

}
