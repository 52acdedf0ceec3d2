package com.amazon.identity.auth.device.dataobject;

/**
 * An app's registration, a row of the "AppInfo" table: its client id and the hosts of its
 * authorization page and token exchange.
 */
public class AppInfo {
    public String appFamilyId;
    public String clientId;
    public String authzHost;
    public String exchangeHost;
}
