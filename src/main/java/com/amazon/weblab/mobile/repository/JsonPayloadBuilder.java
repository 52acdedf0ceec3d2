/*
 * Turns treatments into the JSON layout that FileRepository.load reads back: callers may fill json
 * directly, then addTreatmentAssignments adds the treatment array and toString yields the text.
 */
package com.amazon.weblab.mobile.repository;

import java.util.Collection;

import com.amazon.weblab.mobile.model.Treatment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds data in JSON format for persistence needs.
 */
public class JsonPayloadBuilder {
    /**
     * Public so that FileRepository.save can add app_version and session_info before the treatment
     * array.
     */
    public JSONObject json = new JSONObject();

    /**
     * Adds treatment assignments.
     *
     * @param treatmentAssignments Assignments to persist.
     * @return {@link JsonPayloadBuilder}
     * @throws IllegalArgumentException If <code>treatmentAssignments</code> is <code>null</code> or
     *                                  empty.
     */
    public JsonPayloadBuilder addTreatmentAssignments(Collection<Treatment> treatmentAssignments)
            throws IllegalArgumentException, JSONException {
        if (treatmentAssignments == null || treatmentAssignments.isEmpty()) {
            throw new IllegalArgumentException("treatmentAssignments cannot be null nor empty");
        }

        JSONArray jsonArray = new JSONArray();

        for (Treatment treatment : treatmentAssignments) {
            JSONObject jsonValues = new JSONObject();

            // Key names here must match those FileRepository.load reads and LazyJSONKeys scans
            // for; can_trigger carries isAllocated and is_locked carries isOverridden.
            jsonValues.put("can_trigger", treatment.isAllocated());
            jsonValues.put("date_modified", treatment.getDateModified());
            jsonValues.put("suggested_expiration", treatment.getSuggestedExpiration());
            jsonValues.put("is_locked", treatment.isOverridden());
            jsonValues.put("treatment", treatment.getTreatment());
            jsonValues.put("version", treatment.getVersion());
            jsonValues.put("weblab", treatment.weblab);
            jsonValues.put("keep_in_cache_date_in_millis",
                    treatment.getTimestamp());

            jsonArray.put(jsonValues);
        }

        // Calling this twice replaces the earlier array, since JSONObject.put overwrites an
        // existing key.
        json.put("treatment_assignments", jsonArray);

        return this;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
