package com.amazon.identity.auth.device.authorization;

import android.net.Uri;
import android.os.Bundle;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.authorization.api.AuthzConstants;

/**
 * Reads the redirect URI of the authorization page (OAuth2 authorization response).
 */
public class AuthorizationUriParser {

    /**
     * The parameters carried in the response's state, as the authorization URL put them there.
     */
    public static Uri getState(final Uri response) {
        return new Uri.Builder().encodedQuery(response.getQueryParameter("state")).build();
    }

    /**
     * A cancel (the user denied access) gives a Bundle with the cause; a code gives a Bundle with
     * the code, the auth-code choice and the scopes asked for; an OAuth2 error or a URI with
     * neither ends in an AuthError.
     */
    public Bundle parse(final Uri response, final String[] scopes) throws AuthError {
        if (!response.isHierarchical()) {
            throw new AuthError("Response is not a redirect URI: " + response, AuthError.ERROR_TYPE.ERROR_BAD_PARAM);
        }
        final Bundle parsed = new Bundle();
        final String error = response.getQueryParameter("error");
        if ("access_denied".equals(error)) {
            parsed.putString(AuthzConstants.BUNDLE_KEY.CAUSE_ID.val, error);
            return parsed;
        } else if (error != null) {
            throw new AuthError("Authorization failed: " + error + " " + response.getQueryParameter("error_description"),
                    AuthError.ERROR_TYPE.ERROR_UNKNOWN);
        }
        final String code = response.getQueryParameter("code");
        if (code == null) {
            throw new AuthError("Response carries no authorization code", AuthError.ERROR_TYPE.ERROR_BAD_PARAM);
        }
        parsed.putString("code", code);
        parsed.putBoolean(AuthzConstants.BUNDLE_KEY.GET_AUTH_CODE.val,
                Boolean.parseBoolean(getState(response).getQueryParameter(AuthzConstants.BUNDLE_KEY.GET_AUTH_CODE.val)));
        parsed.putStringArray("scope", scopes);
        return parsed;
    }
}
