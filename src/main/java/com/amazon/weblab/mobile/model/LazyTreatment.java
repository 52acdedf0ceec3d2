package com.amazon.weblab.mobile.model;

import com.amazon.weblab.mobile.repository.LazyJSONKeys;
import com.amazon.weblab.mobile.repository.StoredWeblabData;

import org.json.JSONException;

/**
 * The LazyTreatment is a data transfer object that represents a weblab experiment/treatment.
 * This differs from Treatment in that it does not fetch its treatments until they are requested.
 */
public class LazyTreatment extends Treatment {

	public StoredWeblabData.AssignmentReader jsonSource;

	/**
	 * Each flag records that its field has been read once, whether or not the read succeeded.
	 */
	public boolean versionLoaded;

	public boolean overriddenLoaded;

	public boolean allocatedLoaded;

	public boolean treatmentLoaded;

	public boolean dateModifiedLoaded;

	public boolean expirationLoaded;

    public boolean timestampLoaded;


	/**
	 * Create a new instance of the <code>LazyTreatment</code> class.
	 *
	 * @param weblab Name of this long treatment.
	 * @param jsonSource The JSONReader.
	 *
	 * @throws IllegalArgumentException If weblab is null or empty.
	 */
	public LazyTreatment(String weblab, StoredWeblabData.AssignmentReader jsonSource) {
		// Only the weblab name is validated. jsonSource is stored as given.
		super(weblab);
		this.jsonSource = jsonSource;
	}

    /* (non-Javadoc)
     * @see com.amazon.weblab.mobile.model.Treatment#isAllocated()
     */
    @Override
    public boolean isAllocated() {
        // Read on first call only. After that, the cached value is returned even if the source
        // changes.
        if (!allocatedLoaded) {
            try {
                allocated = jsonSource.getBoolean(weblab, LazyJSONKeys.canTriggerKey);
            } catch (JSONException e) {
                // value stays at its default
            } finally {
                // Set in finally so a missing or malformed key is not read again. The field then
                // keeps its default, false here.
                allocatedLoaded = true;
            }
        }
        return allocated;
    }

	/* (non-Javadoc)
	 * @see com.amazon.weblab.mobile.model.Treatment#getVersion()
	 */
	@Override
	public String getVersion() {
		if (!versionLoaded) {
			try {
				version = jsonSource.getString(weblab, LazyJSONKeys.versionKey);
			} catch (JSONException e) {
				// value stays at its default
			} finally {
				versionLoaded = true;
			}
		}

		return this.version;
	}

    /* (non-Javadoc)
     * @see com.amazon.weblab.mobile.model.Treatment#isOverridden()
     */
    @Override
    public boolean isOverridden() {
        if (!overriddenLoaded) {
            try {
                overridden = jsonSource.getBoolean(weblab, LazyJSONKeys.isLockedKey);
            } catch (JSONException e) {
                // value stays at its default
            } finally {
                overriddenLoaded = true;
            }
        }
        return overridden;
    }

	/* (non-Javadoc)
	 * @see com.amazon.weblab.mobile.model.Treatment#getTreatment()
	 */
	@Override
	public String getTreatment() {
		if (!treatmentLoaded) {
			try {
				// If this fails, treatment stays null, and every later call returns null.
				treatment = jsonSource.getString(weblab, LazyJSONKeys.treatmentKey);
			} catch (JSONException e) {
				// value stays at its default
			} finally {
				treatmentLoaded = true;
			}
		}

		return treatment;
	}

	/* (non-Javadoc)
	 * @see com.amazon.weblab.mobile.model.Treatment#getDateModified()
	 */
	@Override
	public Long getDateModified() {
		if (!dateModifiedLoaded) {
			try {
				// If this fails, the Long stays null. Callers that unbox it get a
				// NullPointerException.
				dateModified = jsonSource.getLong(weblab, LazyJSONKeys.dateModifiedKey);
			} catch (JSONException e) {
				// value stays at its default
			} finally {
				dateModifiedLoaded = true;
			}
		}

		return dateModified;
	}

	/* (non-Javadoc)
	 * @see com.amazon.weblab.mobile.model.Treatment#getSuggestedExpiration()
	 */
	@Override
	public Long getSuggestedExpiration() {
		if (!expirationLoaded) {
			try {
				suggestedExpiration = jsonSource.getLong(weblab, LazyJSONKeys.suggestedExpirationKey);
			} catch (JSONException e) {
				// value stays at its default
			} finally {
				expirationLoaded = true;
			}
		}

		return suggestedExpiration;
	}

    /* (non-Javadoc)
     * @see com.amazon.weblab.mobile.model.Treatment#getTimestamp()
     */
    @Override
    public long getTimestamp() {
        if (!timestampLoaded) {
            try {
                // If this fails, timestamp stays 0.
                timestamp = jsonSource.getLong(weblab, LazyJSONKeys.keepInCacheDateKey);
            } catch (JSONException e) {
                // value stays at its default
            } finally {
                timestampLoaded = true;
            }
        }

        return timestamp;
    }
}
