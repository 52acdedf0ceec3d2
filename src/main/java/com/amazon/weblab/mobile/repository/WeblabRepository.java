package com.amazon.weblab.mobile.repository;

import com.amazon.weblab.mobile.model.MobileWeblabException;
import com.amazon.weblab.mobile.model.OptionalString;
import com.amazon.weblab.mobile.model.Treatment;

import java.util.Map;

/**
 * Treatments of a session, kept in memory and saved to and loaded from storage.
 */
public interface WeblabRepository {
    void reset();

    void update(Map<String, Treatment> map, OptionalString token);

    void save() throws MobileWeblabException;

    void load() throws MobileWeblabException;

    Treatment getTreatment(String weblabName);
}
