/*
 * Cache policy contract: receives changed treatments and a listener to notify.
 */
package com.amazon.weblab.mobile.cache;

import com.amazon.weblab.mobile.model.Treatment;

public interface CacheListener {
	public void onTreatmentChanged(Treatment treatment);
	public void setListener(CachePolicyListener listener);
}
