/*
 * Lists the experiments and resolves each one's treatment. On first use a constant attaches to the
 * shared LWAWeblabClientImpl, which is created under that class's lock the first time a context is
 * supplied. It then asks that client for the treatment of its own name and converts the returned
 * string back to a Treatment. With no client available, or on any failure, the constant's default
 * treatment is returned.
 */
package com.amazon.identity.auth.device.weblab;

import android.content.Context;

import com.amazon.identity.auth.internal.MetricsHolder;

import java.util.Objects;

public enum Weblab {

    LWA_LITE_SSO_LAUNCH_601802("LWA_LITE_SSO_LAUNCH_601802", Treatment.C_Default);

    public final String name;
    public final Treatment defaultTreatment;
    /**
     * Cached per constant; stays null while no shared instance exists, so later calls retry the
     * lookup.
     */
    public WeblabClient client;

    public final static String className = Weblab.class.getName();

    Weblab(final String name, final Treatment defaultTreatment) {
        this.name = name;
        this.defaultTreatment = defaultTreatment;
    }

    public String getName() {
        return name;
    }

    public Treatment getDefaultTreatment() {
        return defaultTreatment;
    }

    public enum Treatment {
        C_Default, C, T1
    }

    public Treatment getTreatmentAndRecordTrigger() {
        // Passes no context, so this only reuses a shared instance that already exists.
        return getTreatmentAndRecordTrigger(null, null);
    }

    public Treatment getTreatmentAndRecordTrigger(final Context context, final String clientId) {

        if (Objects.isNull(client)) {
            // The shared client can only be created once a context is given
            final LWAWeblabClientImpl sharedClient;
            synchronized (LWAWeblabClientImpl.class) {
                // The null check and the creation share one lock, so concurrent first calls build
                // a single instance.
                if (LWAWeblabClientImpl.instance == null && context != null) {
                    LWAWeblabClientImpl.instance = new LWAWeblabClientImpl(context, clientId);
                    MetricsHolder.logger.addMetricEvent("LWAWeblabClientImpl.getInstanceDone",
                            "LWA_LITE_SDK.WEBLAB_METRICS");
                }
                sharedClient = LWAWeblabClientImpl.instance;
            }
            client = sharedClient;
        }

        Treatment treatment;

        if (client != null) {
            try {
                // toString() gives the constant's name, which the client maps back with
                // Weblab.valueOf; a returned string that is not a Treatment name makes valueOf
                // throw, and the default is used.
                treatment = Treatment.valueOf(client.getTreatmentAndRecordTrigger(toString()));
            } catch (Exception e) {
                treatment = getDefaultTreatment();
            }
        } else {
            treatment = getDefaultTreatment();
        }

        return treatment;
    }
}
