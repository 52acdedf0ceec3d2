package com.amazon.weblab.mobile.experimental;

import com.amazon.weblab.mobile.model.Treatment;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Acts as a container class for global state which should be independent of any instance.
 */

public class PlatformWeblabsGlobalState {
	
	 /** Treatments keyed by flag */
	 public static final ConcurrentHashMap<ExperimentFlag, Treatment> treatmentsByFlag =
			 new ConcurrentHashMap<ExperimentFlag, Treatment>();
	 
	 /** Pending treatments keyed by flag */
	 public static final ConcurrentHashMap<ExperimentFlag, Treatment> pendingTreatments =
			 new ConcurrentHashMap<ExperimentFlag, Treatment>();

	 /** Last observed update time. 0 if there has been no update */
	 public static long lastUpdate = 0L;
}
