package com.amazon.weblab.mobile;

/**
 * A Weblab client for a session.
 */
public interface WeblabClient {
    /**
     * Get the marketplaceId of the session.
     * @return the client's marketplaceId
     */
    String getMarketplaceId();

    /**
     * Get the {@link TreatmentSource} for a registered weblab.
     * @param weblabId a registered weblab identifier
     * @return the weblab's {@link TreatmentSource}
     * @throws IllegalArgumentException if {@code weblabId} is empty or null
     * @throws IllegalStateException if the weblab is not registered
     */
    TreatmentSource getTreatmentSource(String weblabId) throws IllegalArgumentException, IllegalStateException;
}
