/*
 * Wraps a WeblabClientImpl so that only weblabs whose names pass a format check reach it. The
 * constructor checks each name in the given settings and records failing names in overrides with
 * an empty value. It then builds the delegate from a fresh settings copy that holds only the
 * passing names. Treatment lookups for recorded names are answered locally from the original
 * settings, paired with an always-failed assignment future. Other lookups and getMarketplaceId go
 * to the delegate, and in a debuggable app the first bad name throws instead.
 */
package com.amazon.weblab.mobile;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.amazon.weblab.mobile.model.AssignmentResult;
import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.settings.ClientSettingsImpl;
import com.amazon.weblab.mobile.settings.ServiceSettings;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Pattern;

public final class WeblabManager implements WeblabClient {

    /**
     * A name is one or more groups of uppercase letters or digits, each ending in an underscore,
     * followed by digits: "ABC_DEF_12" matches, while "ABC12" (no underscore) and "abc_1"
     * (lowercase) do not.
     */
    public static final Pattern namePattern = Pattern.compile("^([A-Z0-9]+_)+[0-9]+$");

    public final WeblabClient delegate;
    // weblabs with an invalid name, answered locally instead of by the delegate
    public ConcurrentHashMap<String, String> overrides = new ConcurrentHashMap<>();
    public final ClientSettingsImpl settings;
    public final boolean debug;

    public WeblabManager(ClientSettingsImpl settings, ServiceSettings serviceSettings, String sessionId, String directedId,
                         String marketplaceId, Context context)
    {
        this.settings = settings;
        // This and this.settings must be set before getValidWeblabs runs, because that method
        // reads this.settings and isValidName reads debug.
        this.debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // Rebinds the parameter to the filtered copy, so the delegate sees only valid names while
        // this.settings keeps all of them.
        settings = applyOverrides(getValidWeblabs(), settings);
        this.delegate = new WeblabClientImpl(settings, serviceSettings, sessionId, directedId, marketplaceId, context);
    }

    @Override
    public String getMarketplaceId() {
        return this.delegate.getMarketplaceId();
    }

    @Override
    public TreatmentSource getTreatmentSource(final String weblabName)
            throws IllegalArgumentException, IllegalStateException {
        if (overrides.containsKey(weblabName)) {
            return new TreatmentSource() {
                public Future<AssignmentResult> future =
                        new FailedFuture<>(new MobileWeblabException("Weblab " + weblabName + " does not have a valid name"));

                @Override
                public Treatment getTreatment() throws RejectedExecutionException {
                    String treatment = overrides.get(weblabName);
                    // An empty value is the marker that recordIfValid stores, since
                    // ConcurrentHashMap cannot hold null; it means the weblab's default from the
                    // original settings is used.
                    if (treatment.equals("")) {
                        treatment = Collections.unmodifiableMap(settings.weblabs).get(weblabName);
                    }
                    return new PendingTreatment(treatment, future);
                }
            };
        }
        return this.delegate.getTreatmentSource(weblabName);
    }

    public final ClientSettingsImpl applyOverrides(Map<String, String> treatments, ClientSettingsImpl settings) {
        ClientSettingsImpl validSettings =
                new ClientSettingsImpl(settings.identifier, settings.appName, settings.appVersion,
                                       settings.osName, settings.osVersion, settings.environment);

        // Keeps the caller's existing overrides; only the weblab list is narrowed.
        validSettings.overrides.putAll(Collections.unmodifiableMap(settings.overrides));

        for (Map.Entry<String, String> entry : treatments.entrySet()) {
            validSettings.addWeblab(entry.getKey(), entry.getValue());
        }
        return validSettings;
    }

    public final Map<String, String> getValidWeblabs() {
        Map<String, String> weblabs = new HashMap<>();

        for (Map.Entry<String, String> entry : Collections.unmodifiableMap(settings.weblabs).entrySet()) {
            if (recordIfValid(entry.getKey())) {
                weblabs.put(entry.getKey(), entry.getValue());
            }
        }
        return weblabs;
    }

    public final boolean recordIfValid(String name) {
        boolean isValid = isValidName(name);
        if (!isValid) {
            // putIfAbsent leaves any value already set for this name in place.
            this.overrides.putIfAbsent(name, "");
        }
        return isValid;
    }

    public final boolean isValidName(String name) {
        boolean isValid = name.length() <= 100 && namePattern.matcher(name).matches();
        if (!isValid && this.debug) {
            // Debuggable builds stop on the first invalid name; release builds skip it and carry
            // on.
            throw new IllegalArgumentException(name + " is not valid");
        }
        return isValid;
    }
}
