/*
 * Persists a StoredState as one JSON text file in a checked directory and reads it back. save
 * assembles the app version, session info and treatment assignments through JsonPayloadBuilder.
 * writeToFile then writes a temporary file beside the target and renames it over backupFile. load
 * reads the whole file, parses it with org.json and rebuilds the session key and a weblab-keyed
 * treatment map; JSON errors surface as RuntimeException, and a missing or empty file as
 * IOException.
 */
package com.amazon.weblab.mobile.repository;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import com.amazon.weblab.mobile.model.SessionKey;
import com.amazon.weblab.mobile.model.Treatment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A concrete implementation of {@link Repository} to store/read data to/from a single file.
 */
public class FileRepository implements Repository {
    /**
     * Used both to encode text in writeToFile and to decode the file in load, so both directions
     * agree on the byte form.
     */
    public static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * File name to store/read data.
     */
    public final String fileName;

    /**
     * Backup file.
     */
    public File backupFile;

    /**
     * Directory where file resides.
     */
    public File directory;

    /**
     * Initializes new instance of {@link FileRepository}.
     *
     * @param directory full directory path where the file resides.
     * @param name      name of the file.
     */
    public FileRepository(String directory, String name) {
        if (directory == null || directory.isEmpty()) {
            throw new IllegalArgumentException("directory cannot be null or empty");
        }

        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("directory cannot be null or empty");
        }

        this.directory = new File(directory);

        if (!this.directory.exists()) {
            throw new IllegalArgumentException("Directory " + directory + " doesn't exist");
        } else if (!this.directory.isDirectory()) {
            throw new IllegalArgumentException(directory + " is not a directory");
        } else if (!this.directory.canRead() || !this.directory.canWrite()) {
            throw new IllegalArgumentException("Application needs a read and write access to " + directory);
        }

        this.fileName = name;
        // backupFile is the one path both load and writeToFile use; subclasses reuse it and
        // directory for their own temporary files.
        this.backupFile = new File(directory, name);
    }

    @Override
    public void save(StoredState data) throws IOException, RuntimeException {
        try {
            JsonPayloadBuilder jsonBuilder = new JsonPayloadBuilder();

            // These checks sit inside the try but throw IllegalArgumentException, which the
            // JSONException catch does not wrap, so callers see it directly.
            if (data.appVersion == null || data.appVersion.isEmpty()) {
                throw new IllegalArgumentException("appVersion cannot be null nor empty");
            }

            jsonBuilder.json.put("app_version", data.appVersion);

            if (data.sessionInfo == null) {
                throw new IllegalArgumentException("sessionInfo cannot be null");
            }

            JSONObject sessionJson = new JSONObject();
            sessionJson.put("session_id", data.sessionInfo.session);
            sessionJson.put("marketplace_id", data.sessionInfo.marketplace);
            jsonBuilder.json.put("session_info", sessionJson);
            // addTreatmentAssignments rejects an empty treatment map with
            // IllegalArgumentException, so writeToFile is never reached and the existing file
            // stays as it was.
            writeToFile(jsonBuilder.addTreatmentAssignments(data.treatments.values()).toString());
        } catch (org.json.JSONException e) {
            throw new RuntimeException("Data could not be parsed into a JSON String", e);
        }
    }

    /**
     * This implementation of load() method returns <code>StoredState</code> object that
     * contains session information and a collection of at most one {@link Treatment} for each unique
     * weblab.
     *
     * @throws IOException If the file is missing, empty or cannot be read.
     */
    @Override
    public StoredState load() throws IOException, RuntimeException {
        // A missing file and, below, an empty one both raise IOException with no message, distinct
        // from the RuntimeException used for unreadable content.
        if (!backupFile.exists()) {
            throw new IOException();
        }

        String dataInJSONFormat = null;
        InputStream in = null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        try {
            in = new BufferedInputStream(new FileInputStream(backupFile));
            // The file is drained in 8 KB chunks into memory; only the count actually read each
            // time is copied, since the final read is usually short.
            byte[] buf = new byte[8192];
            int read;

            while ((read = in.read(buf, 0, buf.length)) != -1) {
                bytes.write(buf, 0, read);
            }

            // Decoded once, so a character split across two reads stays whole.
            dataInJSONFormat = new String(bytes.toByteArray(), UTF8);
        } finally {
            if (in != null) {
                in.close();
            }
        }

        if (dataInJSONFormat == null || dataInJSONFormat.isEmpty()) {
            throw new IOException();
        }

        JSONObject fileJsonData;

        try {
            fileJsonData = new JSONObject(dataInJSONFormat);

            // Session
            SessionKey sessionInfo = null;

            // Each top-level section is optional: an absent one leaves its part of StoredState
            // null, but a present section missing a required key fails as JSONException.
            if (fileJsonData.has("session_info")) {
                JSONObject sessionJson = fileJsonData.getJSONObject("session_info");
                sessionInfo = new SessionKey(
                        sessionJson.getString("session_id"),
                        sessionJson.getString("marketplace_id"));
            }

            // Treatment Assignments
            Map<String, Treatment> assignments = null;

            if (fileJsonData.has("treatment_assignments")) {
                assignments = new HashMap<String, Treatment>();
                JSONArray assignmentArray = fileJsonData.getJSONArray("treatment_assignments");
                Treatment treatment;

                for (int i = 0; i < assignmentArray.length(); i++) {
                    JSONObject assignmentJson = assignmentArray.getJSONObject(i);
                    // optLong yields 0 for a missing or non-numeric value, and 0 is then replaced
                    // by the current time, so such an entry is stamped at load time.
                    long timestamp = assignmentJson.optLong("keep_in_cache_date_in_millis");

                    if (timestamp == 0) {
                        timestamp = System.currentTimeMillis();
                    }

                    treatment = new Treatment(
                            assignmentJson.getString("weblab"),
                            assignmentJson.getString("treatment"),
                            assignmentJson.getString("version"),
                            assignmentJson.getLong("date_modified"),
                            assignmentJson.getLong("suggested_expiration"),
                            assignmentJson.getBoolean("can_trigger"),
                            timestamp);

                    // is_locked is not a constructor argument, so it is set on the built object
                    // afterwards.
                    treatment.overridden = assignmentJson.getBoolean("is_locked");
                    // Keyed by weblab: if the array lists one weblab twice, the later entry
                    // replaces the earlier, which keeps the at-most-one promise of the Javadoc.
                    assignments.put(treatment.weblab, treatment);
                }
            }

            //App Version
            String appVersion = null;

            if (fileJsonData.has("app_version")) {
                appVersion = fileJsonData.getString("app_version");
            }

            return new StoredState(appVersion, sessionInfo, assignments);
        } catch (JSONException e) {
            // All parse and type errors, including a wrong value type met by getLong or
            // getBoolean, become one RuntimeException with the cause attached.
            throw new RuntimeException("Stored data is in an unexpected format or it is corrupted", e);
        }
    }

    /**
     * Writes the whole string to a temporary file in the same directory, then renames it onto
     * backupFile, so the target is replaced in one step rather than rewritten in place.
     */
    public final void writeToFile(String dataToStore) throws IOException {
        File tempFile;
        OutputStream out = null;
        try {
            // The suffix is the hash of the current time, which may be negative; for a backup
            // named state.json and a hash of -42, the temporary file is state.json-42.tmp.
            tempFile = new File(directory, backupFile.getName()
                    + Calendar.getInstance().getTime().hashCode() + ".tmp");
            out = new BufferedOutputStream(new FileOutputStream(tempFile));
            out.write(dataToStore.getBytes(UTF8));
            out.flush();

            // renameTo reports failure by returning false rather than throwing, so the result is
            // turned into an IOException here.
            if (!tempFile.renameTo(backupFile)) {
                throw new IOException("Cannot rename the temporary file to backup file.");
            }
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }
}
