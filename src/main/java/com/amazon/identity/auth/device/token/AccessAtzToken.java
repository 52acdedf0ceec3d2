package com.amazon.identity.auth.device.token;

import com.amazon.identity.auth.device.dataobject.AuthorizationToken;

import java.util.Date;

public class AccessAtzToken extends AuthorizationToken {

    /**
     * @param token    Token of this access token
     * @param directedId DirectedId
     * @param appId    application which this token was issued to
     * @param issuedAt issue time of this token
     * @param lifeTime lifetime of this token in milliseconds after issuedAt
     * @param data     Delegation data
     */
    public AccessAtzToken(final String token, final String directedId, final String appId, final Date issuedAt, final long lifeTime,
                          final byte[] data) {
        // Lifetime is added to the issue time in milliseconds: issuedAt 1,000 with lifeTime
        // 3,600,000 gives expiration 3,601,000. A null issuedAt throws NullPointerException here.
        this(token, directedId, appId, issuedAt, new Date(issuedAt.getTime() + lifeTime), data);
    }

    /**
     * @param token      Token of this access token.
     * @param directedId DirectedId
     * @param appId      application which this token was issued to
     * @param issuedAt   issue time of this token
     * @param expiration Date. Expiry time of this token
     * @param data       Delegation data
     */
    public AccessAtzToken(final String token, final String directedId, final String appId, final Date issuedAt, final Date expiration,
                          final byte[] data) {
        super(token, directedId, appId, issuedAt, expiration, data, TokenType.ACCESS);
    }

    /**
     * The base no-argument constructor runs first, so the type is set afterwards to keep instances
     * built this way marked ACCESS.
     */
    public AccessAtzToken() {
        super();
        this.tokenType = TokenType.ACCESS;
    }

}
