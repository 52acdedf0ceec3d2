/*
 * Adapts a flatbuffer Assignment to Treatment by overriding every getter to read straight from the
 * assignment, with no caching or validation.
 */
package com.amazon.weblab.mobile.model;

import com.amazon.weblab.mobile.model.flatbuffer.Assignment;

public class FlatbufferTreatment extends Treatment {
    public final Assignment assignment;

    public FlatbufferTreatment(Assignment assignment) {
        // Only the weblab name goes through the base constructor, which rejects a null or empty
        // name.
        super(assignment.getWeblab());

        this.assignment = assignment;
    }

    @Override
    public boolean isAllocated() {
        return assignment.getCanTrigger();
    }

    @Override
    public String getVersion() {
        return assignment.getVersion();
    }

    @Override
    public boolean isOverridden() {
        return assignment.getLocked();
    }

    @Override
    public String getTreatment() {
        return assignment.getTreatment();
    }

    @Override
    public Long getDateModified() {
        // Stored in milliseconds already (see getTimestamp). Cache policies compare the result with
        // System.currentTimeMillis().
        return assignment.getKeepInCacheDate();
    }

    @Override
    public Long getSuggestedExpiration() {
        // The assignment's modified date is multiplied by 1000 (seconds to milliseconds), e.g. 5
        // becomes 5000, so AbsoluteExpiryPolicy can compare it with System.currentTimeMillis().
        return assignment.getDateModified() * 1000l;
    }

    @Override
    public long getTimestamp() {
        return assignment.getKeepInCacheDate();
    }
}
