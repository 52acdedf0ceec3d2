/*
 * Checked exception with the four usual Exception constructors; WeblabManager places one in the
 * failed future of weblabs with invalid names.
 */
package com.amazon.weblab.mobile.model;

/**
 * Checked exception of the mobile weblab client.
 */
public class MobileWeblabException extends Exception {

	public MobileWeblabException() {
		
	}
	
	public MobileWeblabException(String message) {
		super(message);
	}
	
	public MobileWeblabException(Throwable cause) {
		super(cause);
	}
	
	public MobileWeblabException(String message, Throwable cause) {
		super(message, cause);
	}

}
