package com.amazon.weblab.mobile.repository;

import com.amazon.weblab.mobile.model.SessionKey;

import java.io.IOException;

import org.json.JSONException;

/**
 * This class will use an instance of {@link StoredWeblabData} to handle the file to be stored and
 * help accessing the data in a lazy way. Every time the {@code load()} method is called a new
 * instance of {@link StoredWeblabData} is created and the entire file is reloaded. The maximum number
 * of {@link StoredWeblabData} will be 1.
 * 
 */
public class FileWeblabStorage extends FileRepository {
    public StoredWeblabData stored;

    public FileWeblabStorage(String directory, String name) {
        super(directory, name);
    }

    /**
     * Throws IOException when backupFile does not exist. A JSONException is wrapped in
     * RuntimeException, which the repository reports as a parse error rather than a read error.
     */
    @Override
    public StoredState load() throws IOException {
        StoredState result;
        if (backupFile.exists()) {
            // The maximum number of holders in memory is 1, so every time that
            // load is called a new instance of the holder is created and the
            // reference to the previous object is replaced.
            try {
                // stored is replaced before loadFile runs, so after a failed parse it refers to
                // the partly filled instance.
                stored = new StoredWeblabData(fileName);
                stored.loadFile(backupFile);
                SessionKey sessionKey = new SessionKey(stored.sessionId, stored.marketplaceId);
                result = new StoredState(stored.appVersion, sessionKey, stored.treatments);
            } catch (JSONException e) {
                throw new RuntimeException("Stored data is in an unexpected format or it is corrupted", e);

            }
        } else {
            throw new IOException();
        }
        return result;
    }

}
