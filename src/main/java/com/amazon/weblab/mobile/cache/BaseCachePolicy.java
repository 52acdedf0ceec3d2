package com.amazon.weblab.mobile.cache;

import com.amazon.weblab.mobile.WeblabClientImpl;
import com.amazon.weblab.mobile.model.Treatment;

/**
 * Base class for all cache expiry policies.  Requests an update from the listener when a changed
 * treatment has expired.
 */
public abstract class BaseCachePolicy implements CacheListener {
	/**
	 * Only WeblabClientImpl.CacheCallbackBridge works here. Any other implementation throws
	 * ClassCastException when a refresh is triggered.
	 */
	public CachePolicyListener listener;
	public abstract boolean isExpired(Treatment t);

	@Override
	public void setListener(CachePolicyListener listener) {
		this.listener = listener;
	}

	/**
	 * With no listener set, nothing is refreshed. Expiry is checked only for the treatment passed
	 * in.
	 */
	@Override
	public void onTreatmentChanged(Treatment treatment) {
		if (listener != null && isExpired(treatment)) {
			((WeblabClientImpl.CacheCallbackBridge) listener).client.updateAsync();
		}
	}
}
