package com.amazon.identity.auth.device.dataobject;

/**
 * A row of the "RequestedScope" table: a scope an app family asked for, with the tokens that grant
 * it.
 */
public class RequestedScope extends AbstractDataObject {
    /** In the index order that RequestedScopeDataStore.fromCursor reads. */
    public static final String[] ALL_COLUMNS = {"Id", "ScopeValue", "AppFamilyId", "DirectedId", "AccessTokenId",
            "RefreshTokenId"};

    public String scopeValue;
    public String appFamilyId;
    public String directedId;
    public long accessTokenId;
    public long refreshTokenId;
}
