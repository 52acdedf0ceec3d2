/*
 * Keeps one process-wide metrics logger, created by the first initialize call; later calls return
 * the same holder and ignore their context and client id. get returns the holder, or throws if
 * initialize has not run, and BrowsingExperienceManager relies on that throw to initialize with a
 * placeholder id.
 */
package com.amazon.identity.auth.internal;

import android.content.Context;

import com.amazon.apay.instrumentation.logger.KuberMetricEventsLogger;
import com.amazon.apay.instrumentation.model.ClientSdkData;

import java.util.Objects;

public class MetricsHolder {

    public static MetricsHolder instance;
    public static KuberMetricEventsLogger logger;

    public synchronized static MetricsHolder initialize(Context context, String clientId) {
        if (instance == null) {
            ClientSdkData clientSdkData = new ClientSdkData("00000000-0000-0000-0000-000000000000", context, "LWA_LITE_SDK", "L.2.0.3", clientId);

            logger = (KuberMetricEventsLogger) KuberMetricEventsLogger.Companion.getInstance(clientSdkData);
            instance = new MetricsHolder();

            // When the library's shared logger comes back null, one is built directly and logs
            // that this happened.
            if(Objects.isNull(logger)) {
                logger = new KuberMetricEventsLogger(clientSdkData);
                logger.addMetricEvent("NullFromInstrumentation", "LWA_LITE_SDK.BUSINESS_METRICS");
            }
        }

        return instance;
    }

    public synchronized static MetricsHolder get() throws Exception {
        if (instance != null) return instance;
        throw new Exception("Invalid initialization! Call getInstance(context, clientId) method instead");
    }

}
