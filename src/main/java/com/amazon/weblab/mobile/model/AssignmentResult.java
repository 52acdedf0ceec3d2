/*
 * Outcomes of a weblab assignment, including two kinds of override.
 */
package com.amazon.weblab.mobile.model;

public enum AssignmentResult {
	SUCCESSFUL,
	
	REJECTED_FOR_ALLOCATION_MISMATCH,
	
	OVERRIDDEN,
	
	OVERRIDDEN_LOCALLY
}
