/*
 * Keeps weblab treatments in memory and moves them to and from a Repository as a StoredState
 * snapshot. update merges an incoming map into the in-memory map and load merges what storage
 * returns; save stamps first-save timestamps, drops default and expired entries from a copy, and
 * writes that copy. Both update and load first push matching treatments into the static
 * PlatformWeblabsGlobalState maps, and reset clears one of those maps along with this instance's
 * fields. save needs appVersion and sessionInfo, which in this class only load assigns, so a
 * successful load must come before save. getTreatment reports every hit to the cache policy.
 */
package com.amazon.weblab.mobile.repository;

import com.amazon.weblab.mobile.cache.CacheListener;
import com.amazon.weblab.mobile.experimental.ExperimentFlag;
import com.amazon.weblab.mobile.experimental.PlatformWeblabsGlobalState;
import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.model.OptionalString;
import com.amazon.weblab.mobile.model.SessionKey;
import com.amazon.weblab.mobile.model.Treatment;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * WeblabRepository implementation that will reside on disk.
 * 
 */
public class PersistentWeblabRepository implements WeblabRepository {
    /**
     * Monitor used only by reset in this class.
     */
    public Object lock = new Object();
    public Repository storage;
    public CacheListener cachePolicy;
    public String appVersion;
    /**
     * Session and marketplace pair; save copies it into a new SessionKey rather than handing over
     * this instance.
     */
    public SessionKey sessionInfo;
    /**
     * Weblab name to treatment; update, load and reset all change it, and save only reads it
     * through a copy.
     */
    public HashMap<String, Treatment> treatments;
    /**
     * Last session token accepted by update; null means no token, since an empty token is stored
     * as null.
     */
    public OptionalString sessionState;
    public WeblabRepository fallback;

    /**
     * A null policy is rejected because getTreatment calls it on every lookup.
     */
    public PersistentWeblabRepository(CacheListener policy, Repository storage, String appVersion) {
        if (policy != null) {
            this.cachePolicy = policy;
            this.storage = storage;
            this.treatments = new HashMap<>();
            this.sessionState = new OptionalString(null);
        } else {
            throw new IllegalArgumentException("policy can't be null");
        }
    }

    @Override
    public void reset() {
        // reset leaves sessionState and PlatformWeblabsGlobalState.pendingTreatments as they are.
        synchronized (lock) {
            appVersion = null;
            sessionInfo = null;
            treatments.clear();
            //Clear the static map of treatments by platform weblabs definitions.
            PlatformWeblabsGlobalState.treatmentsByFlag.clear();
        }
    }

    /**
     * Updates the in-memory data
     * 
     * {@inheritDoc}
     */
    @Override
    public void update(Map<String, Treatment> map, OptionalString token) {
        // The global weblab state is fed before any filtering, so it sees entries that the filter
        // below then drops.
        if (map != null) {
            applyGlobalWeblabs(map);

            if (token != null) {
                // A new token starts a new session: every held treatment is marked not dirty, so
                // the ten-minute guard below does not hold back this update.
                if (!sessionState.equals(token)) {
                    String value = token.value;
                    if (value != null && !value.isEmpty()) {
                        sessionState.value = value;
                    } else {
                        sessionState.value = null;
                    }
                    for (Treatment treatment : treatments.values()) {
                        treatment.dirty = false;
                    }
                }
            }

            // Each entry is marked dirty when both an old and a new treatment exist and their
            // treatment or version differ. An incoming entry is removed from the caller's map when
            // the held treatment is already dirty and the two dateModified values are less than
            // 600000 ms (ten minutes) apart. For example, held 1,000,000 and incoming 1,300,000
            // give a gap of 300,000, so the held value is kept.
            Iterator<Map.Entry<String, Treatment>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Treatment> entry = iterator.next();
                Treatment newTreatment = entry.getValue();
                Treatment existingTreatment = treatments.get(entry.getKey());
                boolean dirty = false;
                if ((existingTreatment != null) && (newTreatment != null)) {
                    if (!existingTreatment.getTreatment().equals(newTreatment.getTreatment())
                            || !existingTreatment.getVersion().equals(newTreatment.getVersion())) {
                        dirty = true;
                    }
                }
                newTreatment.dirty = dirty;

                if (existingTreatment != null && existingTreatment.dirty) {
                    long diff = Math.abs(existingTreatment.getDateModified() - newTreatment.getDateModified());
                    // The gap is absolute, so an incoming change dated earlier is held back just
                    // as one dated later.
                    if (diff < 600000) {
                        iterator.remove();
                    }
                }

            }

            // Only entries that survived the filter reach here; each one replaces the held entry,
            // and weblabs absent from the map stay untouched.
            for (Map.Entry<String, Treatment> entry : map.entrySet()) {
                String weblabName = entry.getKey();
                Treatment newTreatment = entry.getValue();
                if (treatments.containsKey(weblabName)) {
                    // Keep the timestamp of the treatment already held in memory
                    Treatment oldTreatment = treatments.get(weblabName);
                    // The held timestamp records when the weblab was first saved, so a replacement
                    // must not reset it to zero and restart the 30-day expiry.
                    newTreatment.timestamp = oldTreatment.getTimestamp();
                }
                treatments.put(weblabName, newTreatment);
            }
        } else {
            throw new IllegalArgumentException("map can't be null");
        }
    }

    /**
     * Puts the treatments of the platform weblabs into the global state.
     *
     * @param treatments a map containing the treatments from the cached weblabs.
     */
    public void applyGlobalWeblabs(Map<String, Treatment> treatments) {
        // Every ExperimentFlag is checked, and flags whose weblab is not in the map leave the
        // global state unchanged.
        ExperimentFlag[] flags = ExperimentFlag.values();
        String weblabName;
        Treatment treatment;
        for (int index = 0; index < flags.length; index++) {
            ExperimentFlag flag = flags[index];
            weblabName = flag.weblabName;
            treatment = treatments.get(weblabName);
            if (treatment != null) {
                //Enabled flags also keep their first treatment as pending.
                if (flag.enabled) {
                    // putIfAbsent keeps the first treatment seen for an enabled flag, while
                    // treatmentsByFlag below always takes the latest one.
                    PlatformWeblabsGlobalState.pendingTreatments.putIfAbsent(flag, treatment);
                }
                //We put the treatment in the global map.
                PlatformWeblabsGlobalState.treatmentsByFlag.put(flag, treatment);
            }
        }
    }


    @Override
    public void save() throws MobileWeblabException {
        // These checks run before StoredState is built, so a missing value gives an
        // IllegalStateException and not the constructor's IllegalArgumentException.
        if (appVersion == null || appVersion.isEmpty()) {
            throw new IllegalStateException("cannot save, the application version has not been set");
        }
        if (sessionInfo == null) {
            throw new IllegalStateException("cannot save, the session info has not been set");
        }
        if (treatments.isEmpty()) {
            throw new IllegalStateException("cannot save, empty collection of weblabs");
        }

        // The HashMap copy holds the same Treatment objects, so the timestamps set below also
        // change the in-memory entries, while removeExpired removes entries from the copy only.
        StoredState state = new StoredState(appVersion, new SessionKey(sessionInfo.session,
                sessionInfo.marketplace), new HashMap<>(treatments));

        try {
            // The timestamp should be the first time this weblab was saved
            for (Treatment treatment : state.treatments.values()) {
                if (treatment.getTimestamp() == 0L) {
                    treatment.timestamp = System.currentTimeMillis();
                }
            }

            // removeExpired runs after stamping, so a weblab saved for the first time counts as
            // fresh and is kept.
            removeExpired(state.treatments);

            this.storage.save(state);

        } catch (IOException e) {
            throw new MobileWeblabException("An error ocurred while trying to write to storage", e);
        } catch (RuntimeException e) {
            throw new MobileWeblabException("An error ocurred while parsing the data before writing to storage", e);
        }
    }

    @Override
    public void load() throws MobileWeblabException {
        try {
            StoredState state = this.storage.load();
            // The global state is fed before the fields are assigned, so it stays updated even if
            // a later step throws.
            applyGlobalWeblabs(state.treatments);

            this.appVersion = state.appVersion;
            this.sessionInfo = state.sessionInfo;
            // putAll merges the stored entries into the map and does not clear it, so entries from
            // an earlier update stay unless the stored data has the same name.
            this.treatments.putAll(state.treatments);

        } catch (IOException e) {
            // A file-backed storage throws IOException when its backup file is missing, so a first
            // run fails here.
            throw new MobileWeblabException("An error occurred while trying to read from", e);
        } catch (RuntimeException e) {
            throw new MobileWeblabException("An error occurred while parsing the data from the storage", e);
        }
    }


    @Override
    public final Treatment getTreatment(String weblabName) {
        Treatment treatment = treatments.get(weblabName);
        if (treatment != null) {
            cachePolicy.onTreatmentChanged(treatment);
            return treatment;
        } else {
            throw new IllegalStateException("Weblab " + weblabName + " does not exist");
        }
    }

    /**
     * An entry is dropped when its version is the default marker or its timestamp is more than 30
     * days (2,592,000,000 ms) from now in either direction. The map passed in is changed directly
     * and also returned.
     */
    public final Map<String, Treatment> removeExpired(Map<String, Treatment> toSave) {
        Iterator<Map.Entry<String, Treatment>> iterator = toSave.entrySet().iterator();
        while (iterator.hasNext()) {
            Treatment treatment = iterator.next().getValue();
            boolean isDefault = treatment.getVersion().equals("com.amazon.weblab.mobile.version.Default");
            boolean isExpired =
                    Math.abs(treatment.getTimestamp() - System.currentTimeMillis()) > TimeUnit.MILLISECONDS.convert(30, TimeUnit.DAYS);

            if (isDefault || isExpired) {
                iterator.remove();
            }
        }
        return toSave;
    }
}
