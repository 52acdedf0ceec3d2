package com.amazon.identity.auth.device.dataobject;

import java.util.Date;

/**
 * A row of the "AuthorizationToken" table: an access or refresh token issued to an app family.
 */
public class AuthorizationToken extends AbstractDataObject {
    /** In the index order that TokenDataStore.fromCursor reads. */
    public static final String[] ALL_COLUMNS = {"Id", "AppFamilyId", "Token", "CreationTime", "ExpirationTime",
            "MiscData", "type", "DirectedId"};

    public enum TokenType {
        ACCESS,
        REFRESH
    }

    public String token;
    public String directedId;
    public String appFamilyId;
    public Date creationTime;
    public Date expirationTime;
    public byte[] miscData;
    public TokenType tokenType;

    public AuthorizationToken(final String token, final String directedId, final String appFamilyId,
            final Date creationTime, final Date expirationTime, final byte[] miscData, final TokenType tokenType) {
        this.token = token;
        this.directedId = directedId;
        this.appFamilyId = appFamilyId;
        this.creationTime = creationTime;
        this.expirationTime = expirationTime;
        this.miscData = miscData;
        this.tokenType = tokenType;
    }

    public AuthorizationToken() {
    }
}
