/*
 * Holds a map of Treatment values keyed by string. The constructor stores the given map reference
 * without copying it, so later changes to that map show through.
 */
package com.amazon.weblab.mobile.service;

import com.amazon.weblab.mobile.model.Treatment;

import java.util.Map;

public class WeblabAssignments {
	
    public Map<String, Treatment> assignments;

    public WeblabAssignments(Map<String, Treatment> assignments)
    {
    	this.assignments = assignments;
    }
}
