package com.amazon.identity.auth.device.token;

import com.amazon.identity.auth.device.dataobject.AuthorizationToken;

import java.util.Date;

public class RefreshAtzToken extends AuthorizationToken {

    /**
     * @param directedId     DirectedId
     * @param refreshToken   Refresh Token
     * @param applicationRef application which this refresh token was issued to
     * @param issuedAt       Issued at
     * @param data           data blob that will be associated to this refresh token
     */
    public RefreshAtzToken(final String refreshToken, final String directedId, final String applicationRef, final Date issuedAt,
                           final byte[] data) {
        // Refresh tokens use the issue date as both issue and expiry date.
        super(refreshToken, directedId, applicationRef, issuedAt, issuedAt, data, TokenType.REFRESH);
    }

    /**
     * As with the other constructor, the type is set after super() returns so that empty instances
     * are still marked REFRESH.
     */
    public RefreshAtzToken() {
        super();
        tokenType = TokenType.REFRESH;
    }
}
