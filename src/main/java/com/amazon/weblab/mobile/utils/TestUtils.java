/*
 * Reports test mode by reading one boolean from the default shared preferences, caching it after
 * the first successful read.
 */
package com.amazon.weblab.mobile.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.amazon.weblab.mobile.metrics.ApplicationContextHolder;

public class TestUtils {
	
	/**
	 * Stays null until a context is available; once set, preferences are not read again.
	 */
	public static volatile Boolean testMode;

	public static boolean isTestMode() {
		if (testMode == null) {
			final Context context;
			try {
				context = ApplicationContextHolder.getContext();
			} catch (final IllegalStateException e) {
				// Returns false without caching, so a later call retries the lookup.
				return false;
			}

			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// A missing key yields false.
			testMode = prefs.getBoolean("com.amazon.mobile.weblab.test.isTest", false);
		}
		return testMode;
	}
}
