/*
 * Checks whether the mobile weblab library can be used, and wraps a client of that library that
 * resolves experiment treatments. supportWeblab uses reflection to probe the classes,
 * constructors, fields and methods that createWeblabClient and getTreatmentAndRecordTrigger touch,
 * and caches the answer. The constructor resets the shared metrics holder. It then builds settings
 * listing every Weblab constant with its default treatment, derives a primary key from the client
 * id with generateSessionId, and registers the new WeblabManager under the settings identifier.
 * getTreatmentAndRecordTrigger maps a constant name to its weblab, waits for any pending trigger
 * and returns the treatment name, falling back to a default on failure.
 */
package com.amazon.identity.auth.device.weblab;

import android.content.Context;
import android.os.Build;

import com.amazon.identity.auth.internal.MetricsHolder;
import com.amazon.weblab.mobile.MobileWeblabClientFactory;
import com.amazon.weblab.mobile.PendingTreatment;
import com.amazon.weblab.mobile.WeblabManager;
import com.amazon.weblab.mobile.model.AssignmentResult;
import com.amazon.weblab.mobile.settings.ClientSettingsImpl;
import com.amazon.weblab.mobile.settings.OsName;
import com.amazon.weblab.mobile.settings.ServiceSettingsImpl;
import com.amazon.weblab.mobile.settings.Endpoint;
import com.amazon.weblab.mobile.repository.RepositoryType;
import com.amazon.weblab.mobile.settings.CacheType;
import com.amazon.weblab.mobile.settings.ServiceSettings;
import com.amazon.weblab.mobile.settings.TimeSpan;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.Objects;
import java.util.concurrent.Future;

public class LWAWeblabClientImpl implements WeblabClient {

    private static final String LWAWEBLABUID = "A21TJRUUN4KGV";
    private static final String LWAWEBLAB_KEY = "YOUR_WEBLAB_APPLICATION_ID";
    /**
     * Shared instance, created lazily by Weblab.getTreatmentAndRecordTrigger while it holds this
     * class's lock.
     */
    public static LWAWeblabClientImpl instance;
    /**
     * Static, so each construction replaces it through MetricsHolder.initialize.
     */
    public static MetricsHolder metrics;

    /**
     * Null means not yet probed; once supportWeblab sets it, later calls return the cached value.
     */
    public static volatile Boolean weblabSupported;

    public final com.amazon.weblab.mobile.WeblabClient weblabClient;

    public LWAWeblabClientImpl(final Context context, final String clientId) {
        // Runs before createWeblabClient, so if client creation throws, the static metrics holder
        // has already been replaced even though no instance results.
        metrics = MetricsHolder.initialize(context, clientId);
        weblabClient = createWeblabClient(context, clientId);
    }

    /**
     * Example: "a-b.1" loses '-' and '.' to give "ab1", which in base 36 is 10*1296 + 11*36 + 1 =
     * 13357; that is right-aligned in seventeen zeros and split 3-7-7 into "000-0000000-0013357".
     * A null clientId throws from replaceAll. An id that is empty after the removal, or that holds
     * characters such as spaces or underscores, throws NumberFormatException.
     */
    public static String generateSessionId(String clientId) {

        final String cleanClientId = clientId.replaceAll("[.,-]", "");
        final BigInteger clientIdNumber = new BigInteger(cleanClientId, 36);

        // A long id can give more than 17 decimal digits; only the lowest 17 survive the trim
        // below, so distinct ids can share a session id.
        String id = clientIdNumber.toString(10);

        // keep at most the last 17 digits
        id = id.substring(Math.max(0, id.length() - 17));

        // pad to 17 digits and format as xxx-xxxxxxx-xxxxxxx (19 characters)
        final StringBuilder sessionIdBuilder = new StringBuilder("00000000000000000");
        // After the trim, id has 1 to 17 digits, so the start index falls between 0 and 16 and id
        // always ends at position 17.
        sessionIdBuilder.replace(Math.max(0, 17 - id.length()), 17, id);
        sessionIdBuilder.insert(3, '-');
        // Index 11 already counts the first dash, so the groups are 3, 7 and 7 digits and the
        // result has 19 characters.
        sessionIdBuilder.insert(11, '-');
        final String sessionId = sessionIdBuilder.substring(0, 19);

        return sessionId;
    }

    /**
     * Synchronized, so the probes and the metric event run only on a call that finds the cache
     * empty; later calls leave at the early return without logging.
     */
    public static synchronized boolean supportWeblab() {
        if (null != weblabSupported) {
            return weblabSupported;
        }

        final String clientSettingsClass = "com.amazon.weblab.mobile.settings.ClientSettingsImpl";
        final String serviceSettingsClass = "com.amazon.weblab.mobile.settings.ServiceSettingsImpl";
        final String mobileWeblabClientFactoryClass = "com.amazon.weblab.mobile.MobileWeblabClientFactory";

        // Each lookup throws if its target is absent, and the first failure skips the remaining
        // probes.
        try {
            final Class<?> clientSettingsClass4Reflection = Class.forName(clientSettingsClass);
            clientSettingsClass4Reflection.getConstructor(String.class, String.class, String.class,
                    OsName.class, String.class, com.amazon.weblab.mobile.service.Environment.class);

            clientSettingsClass4Reflection.getMethod("addWeblab", String.class, String.class);

            final Class<?> serviceSettingsClass4Reflection = Class.forName(serviceSettingsClass);
            serviceSettingsClass4Reflection.getConstructor(TimeSpan.class, int.class, int.class, CacheType.class, Endpoint.class, boolean.class, boolean.class, RepositoryType.class, String.class);
            serviceSettingsClass4Reflection.getField("environment");
            serviceSettingsClass4Reflection.getField("offlineMode");

            final Class<?> mobileWeblabClientFactoryClass4Reflection = Class
                    .forName(mobileWeblabClientFactoryClass);
            mobileWeblabClientFactoryClass4Reflection.getField("a");

            final String weblabClientClass = "com.amazon.weblab.mobile.WeblabClient";
            final Class<?> weblabClientClass4Reflection = Class.forName(weblabClientClass);
            weblabClientClass4Reflection.getMethod("getTreatmentSource", String.class);

            final String mobileWeblabClientObjectClass = "com.amazon.weblab.mobile.WeblabManager";
            Class.forName(mobileWeblabClientObjectClass).getConstructor(ClientSettingsImpl.class, ServiceSettings.class, String.class, String.class, String.class, Context.class);
            Class.forName("com.amazon.weblab.mobile.TreatmentSource").getMethod("getTreatment");

            weblabSupported = true;
        } catch (final ClassNotFoundException e) {
            weblabSupported = false;
        } catch (final NoSuchMethodException e) {
            weblabSupported = false;
        } catch (final Exception e) {
            weblabSupported = false;
        }
        MetricsHolder.logger.addMetricEvent(
                String.format("%s = %b", "WeblabSupport", weblabSupported),
                "LWA_LITE_SDK.WEBLAB_METRICS");
        return weblabSupported;
    }

    /**
     * weblabName must match a Weblab constant name, which Weblab supplies through toString(). An
     * unknown name logs a conversion metric and returns "C", not the weblab's default. A null name
     * makes valueOf throw NullPointerException, which this method does not catch.
     */
    @Override
    public String getTreatmentAndRecordTrigger(final String weblabName) {

        Weblab weblab = null;

        try {
            weblab = Weblab.valueOf(weblabName);
        } catch (final IllegalArgumentException e) {
            MetricsHolder.logger.addMetricEvent("WeblabConversionError",
                    "LWA_LITE_SDK.WEBLAB_METRICS");
        }

        if (Objects.isNull(weblab)) {
            return Weblab.Treatment.C.name();
        }

        try {
            // Blocks on the pending trigger future, if there is one, so the assignment result is
            // logged before the treatment is read; an interrupted or failed wait goes to the catch
            // below.
            final Future<?> triggerTask =
                    ((PendingTreatment) weblabClient.getTreatmentSource(weblab.getName()).getTreatment()).trigger;

            if (triggerTask != null) {
                final AssignmentResult updated = (AssignmentResult) triggerTask.get();

                MetricsHolder.logger.addMetricEvent(
                        String.format("%s = %s", "WeblabTriggerResult", updated),
                        "LWA_LITE_SDK.WEBLAB_METRICS");
            }

            final String treatment =
                    ((PendingTreatment) weblabClient.getTreatmentSource(weblab.getName()).getTreatment()).treatment;
            MetricsHolder.logger.addMetricEvent(
                    String.format("%s = %s", "WeblabTreatmentResult", treatment),
                    "LWA_LITE_SDK.WEBLAB_METRICS");
            return treatment;

        } catch (Exception e) {
            final String defaultTreatment = weblab.getDefaultTreatment().name();
            MetricsHolder.logger.addMetricEvent("DefaultTreatment",
                    "LWA_LITE_SDK.WEBLAB_METRICS");
            return defaultTreatment;
        }
    }

    /**
     * clientId becomes the primary key through generateSessionId, so the same character rules
     * apply. A second call throws while an earlier client under the same identifier is still
     * reachable.
     */
    public final com.amazon.weblab.mobile.WeblabClient createWeblabClient(final Context context, final String clientId) {
        final String sdkVersion = "2.0.3";
        final int androidVersion = Build.VERSION.SDK_INT;
        final OsName os = OsName.ANDROID;
        final String packageName = context.getApplicationContext().getPackageName();

        final ClientSettingsImpl settings = new ClientSettingsImpl(LWAWEBLAB_KEY, packageName, sdkVersion + ".0",
                os, Integer.toString(androidVersion), com.amazon.weblab.mobile.service.Environment.PROD);

        // add weblabs
        for (int index = 0; index < Weblab.values().length; index++) {
            Weblab weblab = Weblab.values()[index];
            settings.addWeblab(weblab.getName(), weblab.getDefaultTreatment().name());
        }

        // getDir creates the directory when it is absent; mkdirs covers the case where it still
        // does not exist afterwards.
        final File dir = context.getApplicationContext().getDir("lwaweblab", Context.MODE_PRIVATE);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        final String dirName = dir.getAbsolutePath();

        // By position: cache size 1, 4 retries, logging off, offline mode on, and dirName as the
        // directory, matching the field order in the rebuild inside the lock.
        final ServiceSettingsImpl serviceSettings = new ServiceSettingsImpl(ServiceSettingsImpl.DEFAULT_DURATION, 1, 4, ServiceSettingsImpl.DEFAULT_MODE, ServiceSettingsImpl.DEFAULT_ENVIRONMENT, false, true, ServiceSettingsImpl.DEFAULT_STORAGE, dirName);
        // These assignments must precede the rebuild inside the synchronized block, which reads
        // these fields; setting them later would not reach the manager.
        serviceSettings.environment = Endpoint.PROD;
        serviceSettings.offlineMode = true;

        // Invalid client ids throw here, before anything is registered.
        final String primaryKey = generateSessionId(clientId);
        final String secondaryKey = LWAWEBLABUID;
        final String customerId = null;
        final Context applicationContext = context.getApplicationContext();

        // Create the client and register it under the settings' identifier
        final WeblabManager client;
        // Locking the factory class keeps the uniqueness check and the put below from interleaving
        // with another caller that takes the same lock.
        synchronized (MobileWeblabClientFactory.class) {
            // An identifier whose stored weak reference has been cleared passes this check and can
            // be registered again.
            if (MobileWeblabClientFactory.a.containsKey(settings.identifier)
                    && MobileWeblabClientFactory.a.get(settings.identifier).get() != null) {
                throw new IllegalArgumentException("attr must have a unique identifier");
            }
            if (applicationContext == null) {
                throw new IllegalArgumentException("application context cannot be null");
            }
            final com.amazon.weblab.mobile.experimental.ExperimentFlag[] flags =
                    com.amazon.weblab.mobile.experimental.ExperimentFlag.values();
            final ClientSettingsImpl clientSettings = new ClientSettingsImpl(settings);
            // Adds every ExperimentFlag's weblab name with its client name to the settings given
            // to the manager.
            for (int index = 0; index < flags.length; index++) {
                final com.amazon.weblab.mobile.experimental.ExperimentFlag flag = flags[index];
                clientSettings.addWeblab(flag.getWeblabName(), flag.getClientName());
            }
            // Rebuilt field by field from serviceSettings, so the PROD endpoint and offline mode
            // set earlier reach the manager.
            final ServiceSettingsImpl clientServiceSettings = new ServiceSettingsImpl(serviceSettings.duration, serviceSettings.cacheSize,
                    serviceSettings.maxRetries, serviceSettings.mode, serviceSettings.environment, serviceSettings.loggingEnabled,
                    serviceSettings.offlineMode, serviceSettings.getRepository(), serviceSettings.directory);
            client = new WeblabManager(clientSettings, clientServiceSettings, primaryKey, secondaryKey,
                    customerId, applicationContext);
            // Keyed by settings.identifier, the same identifier checked above.
            MobileWeblabClientFactory.a.put(settings.identifier, new WeakReference<>(client));
        }
        // Logged only after a successful registration; either exception above skips it.
        MetricsHolder.logger.addMetricEvent("WeblabClientGenerated",
                "LWA_LITE_SDK.WEBLAB_METRICS");
        return client;
    }
}
