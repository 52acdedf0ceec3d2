/*
 * Turns an authorization code into token objects. It posts the exchange through
 * CodeForTokenRequest and wraps the reply's tokens as an access token and a refresh token for the
 * app family and directed id.
 */
package com.amazon.identity.auth.device.endpoint;

import com.amazon.identity.auth.device.AuthError;
import com.amazon.identity.auth.device.dataobject.AppInfo;
import com.amazon.identity.auth.device.dataobject.AuthorizationToken;
import com.amazon.identity.auth.device.token.AccessAtzToken;
import com.amazon.identity.auth.device.token.RefreshAtzToken;

import java.util.Date;

/**
 * Gets tokens from the registered exchange host.
 */
public class TokenVendor {
    /**
     * 30000 ms, that is 30 seconds per socket read.
     */
    public static final int SOCKET_TIMEOUT_MILLIS = 30000;

    /**
     * Exchanges an authorization code for tokens: the access token first, then the refresh token,
     * both issued now.
     */
    public AuthorizationToken[] vendNewTokensFromCode(final String code, final String redirectUri,
            final AppInfo appInfo, final String directedId, final String deviceType) throws AuthError {
        final CodeForTokenRequest request = new CodeForTokenRequest(code, redirectUri, appInfo, deviceType);
        request.setSocketTimeout(SOCKET_TIMEOUT_MILLIS);
        final CodeForTokenResponse response = request.submit();
        // The issue time is taken after the reply arrives, so the lifetime counts from then rather
        // than from the request.
        final Date issuedAt = new Date();
        // The lifetime is passed in milliseconds: an expires_in of 3600 becomes 3,600,000. Index 0
        // holds the access token and index 1 the refresh token.
        return new AuthorizationToken[] {
                new AccessAtzToken(response.accessToken, directedId, appInfo.appFamilyId, issuedAt,
                        response.expiresInSeconds * 1000L, null),
                new RefreshAtzToken(response.refreshToken, directedId, appInfo.appFamilyId, issuedAt, null)};
    }
}
