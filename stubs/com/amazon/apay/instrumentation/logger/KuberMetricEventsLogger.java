/*
 * Stand-in for the outside instrumentation library's metrics logger (not served by any registry):
 * it writes each metric event to the Android log under the tag "KuberMetricEvents", with the SDK
 * name, version and client id it was created for.
 */
package com.amazon.apay.instrumentation.logger;

import android.util.Log;

import com.amazon.apay.instrumentation.model.ClientSdkData;

public class KuberMetricEventsLogger {
    public static final String TAG = "KuberMetricEvents";
    public static final Companion Companion = new Companion();

    private final ClientSdkData clientSdkData;

    public KuberMetricEventsLogger(ClientSdkData clientSdkData) {
        this.clientSdkData = clientSdkData;
    }

    public void addMetricEvent(String eventName, String operation) {
        addMetricEvent(eventName, operation, "", "");
    }

    public void addMetricEvent(String eventName, String operation, String errorType, String errorMessage) {
        Log.i(TAG, clientSdkData.sdkName + " " + clientSdkData.sdkVersion + " client=" + clientSdkData.clientId
                + " " + operation + ": " + eventName
                + (errorType.isEmpty() && errorMessage.isEmpty() ? "" : " [" + errorType + "] " + errorMessage));
    }

    public static final class Companion {
        private KuberMetricEventsLogger instance;

        public synchronized KuberMetricEventsLogger getInstance(ClientSdkData clientSdkData) {
            if (instance == null) {
                instance = new KuberMetricEventsLogger(clientSdkData);
            }
            return instance;
        }
    }
}
