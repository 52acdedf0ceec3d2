/*
 * Holds a string that is either non-empty or null, with equals and hashCode based on that value.
 */
package com.amazon.weblab.mobile.model;

/**
 * Represents a field which can optionally hold a string value.
 */
public class OptionalString {
	/**
	 * Volatile, so a value set on one thread is seen by readers on other threads.
	 */
	public volatile String value;

	public OptionalString(String value) {
		this.setValue(value);
	}

	public String getValue() {
		return this.value;
	}

	public void setValue(String value) {
		// Empty input is stored as null, so "" and null compare equal and hash alike (both give
		// 31).
		if (value == null || value.isEmpty()) {
			this.value = null;
		} else {
			this.value = value;
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.value == null) ? 0 : this.value.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof OptionalString)) {
			return false;
		}
		
		OptionalString other = (OptionalString) obj;
		if (this.value == null) {
			if (other.value != null) {
				return false;
			}
		} else if (!this.value.equals(other.value)) {
			return false;
		}
		return true;
	}
}
