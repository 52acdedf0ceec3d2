package com.amazon.weblab.mobile.model;

import java.util.Objects;

/**
 * The Treatment is a data transfer object that represents a weblab experiment/treatment.
 */
public class Treatment implements Cloneable {
    public String weblab;
    public String version;
    public boolean overridden = false;
    public boolean allocated = false;
    public String treatment;
    public Long dateModified;
    public Long suggestedExpiration;
    public long timestamp;

	/**
	 * Cleared in the full constructor. clone does not copy it, so copies always start clean.
	 */
	public boolean dirty;

	/**
	 * Create a new instance of the <code>Treatment</code> class.
	 * 
	 * @param weblab Name of this long treatment.
	 * @param treatment Treatment provisioned by the weblab from the service.
	 * @param version Version of this treatment.
	 * @param dateModified Date the treatment was created.
	 * @param suggestedExpiration Appropriate date this treatment expires on for caching purposes.
	 * 
	 * @throws IllegalArgumentException If weblab, treatment, or version are null or empty.  Or, if dateModified or suggestedExpiration is null.
	 */
	public Treatment(String weblab, String treatment, String version,
                     Long dateModified, Long suggestedExpiration, boolean allocated, long timestamp) {
		
		// Checks run in order and only the first failure is reported. allocated and timestamp
		// accept any value.
		if(weblab == null || weblab.isEmpty()) {
			throw new IllegalArgumentException("weblab can't be null nor empty");
		}
		else if(treatment == null || treatment.isEmpty()) {
			throw new IllegalArgumentException("treatment can't be null nor empty");
		}
		else if(version  == null || version.isEmpty()) {
			throw new IllegalArgumentException("version can't be null nor empty");
		}
		else if(dateModified == null) {
			throw new IllegalArgumentException("dateModified can't be null");
		}
		else if(suggestedExpiration == null) {
			throw new IllegalArgumentException("suggestedExpiration can't be null");
		}
		
		this.suggestedExpiration = suggestedExpiration;
		this.weblab = weblab;
		this.treatment = treatment;
		this.version = version;
		this.dateModified = dateModified;
		this.allocated = allocated;
		this.dirty = false;
        this.timestamp = timestamp;
	}
	
	/**
	 * Create a new instance of the <code>Treatment</code> class.
	 * 
	 * @param weblab Name of this long treatment.
	 * 
	 * @throws IllegalArgumentException If weblab is null or empty.
	 */
	public Treatment(String weblab) {
		// Leaves every other field null, false or 0 for subclasses that fill them lazily.
		if(weblab == null || weblab.isEmpty()) {
			throw new IllegalArgumentException("Weblab can't be null nor empty");
		}
		this.weblab = weblab;
	}

	/**
	 * Get the version of this treatment.
	 * @return the version of the treatment.
	 */
	public String getVersion() {
		return version;
	}
	 
	/**
	 * Get the treatment of the weblab.
	 * @return the treatment of the weblab.
	 */
	public String getTreatment() {
		return treatment;
	}
	
	/**
	 * Gets the date this treatment was created.
	 * @return the date this treatment was created.
	 */
	public Long getDateModified() {
		return dateModified;
	}
	
	/**
	 * Gets the date this treatment should expire from cache.
	 * @return the date this treatment should expire from cache.
	 */
	public Long getSuggestedExpiration() {
		return suggestedExpiration;
	}

    /**
     * @return true if the treatment is overridden, false otherwise
     */
    public boolean isOverridden() {
        return overridden;
    }

    /**
     * @return true if the treatment is allocated, false otherwise
     */
    public boolean isAllocated() {
        return allocated;
    }

    /**
     * Gets the timestamp of the treatment.
     *
     * @return the timestamp of the treatment
     */
    public long getTimestamp() {
        return timestamp;
    }

	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	@Override
	public Object clone() {
		// This goes through the validating constructor, so cloning a treatment with a null or
		// empty treatment, version or date throws IllegalArgumentException. The getters load the
		// values of lazy subclasses first.
		Treatment t = new Treatment(this.weblab, getTreatment(), getVersion(), getDateModified(), getSuggestedExpiration(), isAllocated(), getTimestamp());
		// overridden is not a constructor parameter, so it must be copied separately.
		t.overridden = isOverridden();
		return t;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (isAllocated() ? 1231 : 1237);
		result = prime * result + Objects.hashCode(getDateModified());
		result = prime * result + (isOverridden() ? 1231 : 1237);
		result = prime * result + Objects.hashCode(getSuggestedExpiration());
		result = prime * result + Objects.hashCode(getTreatment());
		result = prime * result + Objects.hashCode(getVersion());
		result = prime * result + ((weblab == null) ? 0 : weblab.hashCode());
        // Only whether timestamp is zero affects the hash, so 5 and 9 hash alike.
        result = prime * result + (getTimestamp() != 0 ? 1472 : 4721);
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Treatment)) {
			// Always false here, since null or a non-Treatment cannot be this object.
			return super.equals(obj);
		}

		Treatment t = (Treatment)obj;
		// Read through the getters, as hashCode does, so lazy subclasses compare by their loaded values.
		return
			t.isAllocated() == this.isAllocated() &&
			Objects.equals(t.getDateModified(), this.getDateModified()) &&
			Objects.equals(t.getSuggestedExpiration(), this.getSuggestedExpiration()) &&
			t.isOverridden() == this.isOverridden() &&
			Objects.equals(t.getTreatment(), this.getTreatment()) &&
			Objects.equals(t.getVersion(), this.getVersion()) &&
			t.weblab.equals(this.weblab) &&
            t.getTimestamp() == this.getTimestamp();
	}
}
