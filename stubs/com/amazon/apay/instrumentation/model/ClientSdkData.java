/*
 * Stand-in for the outside instrumentation library's client data (not served by any registry):
 * the identity that the metrics logger tags each event with.
 */
package com.amazon.apay.instrumentation.model;

import android.content.Context;

public class ClientSdkData {
    public final String merchantId;
    public final Context context;
    public final String sdkName;
    public final String sdkVersion;
    public final String clientId;

    public ClientSdkData(String merchantId, Context context, String sdkName, String sdkVersion, String clientId) {
        this.merchantId = merchantId;
        this.context = context;
        this.sdkName = sdkName;
        this.sdkVersion = sdkVersion;
        this.clientId = clientId;
    }
}
