package com.amazon.weblab.mobile.repository;

import java.io.IOException;

/**
 * An interface that indicates a class to provide a mechanism to store/read the assignment data.
 */
public interface Repository {

    /**
     * Persists the list of treatment assignments.
     *
     * @param data list of treatment assignments to persist.
     * @throws IOException If an error occurs while storing data
     * @throws RuntimeException If the data cannot be converted to the storage format
     */
    public void save(StoredState data) throws IOException, RuntimeException;

    /**
     * Loads the locally persisted data.
     *
     * @return The stored state.
     *
     * @throws IOException If an error occurs while reading data
     * @throws RuntimeException If stored data is in an unexpected format
     */
    public StoredState load() throws IOException, RuntimeException;
}
