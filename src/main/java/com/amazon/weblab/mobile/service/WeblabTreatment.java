/*
 * Holds a weblab name, its treatment string and a flag telling whether the value was served from
 * cache.
 */
package com.amazon.weblab.mobile.service;

public final class WeblabTreatment {

	public String weblabName;

	public String treatment;

    public boolean fromCache;
	
	
	public WeblabTreatment(String requestId, String weblabName, String treatment, boolean fromCache){
		this.weblabName = weblabName;
		this.treatment = treatment;
		this.fromCache = fromCache;
	}
}
