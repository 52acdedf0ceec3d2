/*
 * Holds the app version, session key and treatments that move between the repository and storage.
 * The constructor checks appVersion first, then info, then treatments, and throws
 * IllegalArgumentException on the first check that fails. The map passed in is stored as the same
 * object and is not copied.
 */
package com.amazon.weblab.mobile.repository;

import com.amazon.weblab.mobile.model.SessionKey;
import com.amazon.weblab.mobile.model.Treatment;

import java.util.Map;

/**
 * Encapsulates the pieces of the state to be handled by the persistence layer
 * 
 */
public class StoredState {
    public Map<String, Treatment> treatments;
    public String appVersion;
    public SessionKey sessionInfo;

    public StoredState(String appVersion, SessionKey info, Map<String, Treatment> treatments) {
        if (appVersion != null && !appVersion.isEmpty()) {
            if (info != null) {
                // An empty map is rejected as well, which is why the repository refuses to save
                // without treatments.
                if (treatments != null && !treatments.isEmpty()) {
                    this.appVersion = appVersion;
                    this.sessionInfo = info;
                    this.treatments = treatments;
                } else {
                    throw new IllegalArgumentException("treatments can't be null or empty");
                }
            } else {
                throw new IllegalArgumentException("info can't be null");
            }
        } else {
            throw new IllegalArgumentException("appVersion can't be null or empty");
        }
    }
}
