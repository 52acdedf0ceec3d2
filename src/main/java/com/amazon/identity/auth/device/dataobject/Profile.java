package com.amazon.identity.auth.device.dataobject;

import java.util.Date;

/**
 * A row of the "Profile" table: the profile data of an app, kept until its expiry.
 */
public class Profile extends AbstractDataObject {
    /** In the index order that ProfileDataStore.fromCursor reads. */
    public static final String[] ALL_COLUMNS = {"Id", "ExpirationTime", "AppId", "Data"};

    public String appId;
    public Date expirationDate;
    public String data;
}
