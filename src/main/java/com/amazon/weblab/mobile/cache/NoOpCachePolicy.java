package com.amazon.weblab.mobile.cache;

import com.amazon.weblab.mobile.model.Treatment;

/**
 * NoOp Cache Policy.  Does nothing.
 */
public class NoOpCachePolicy implements CacheListener {

	/**
	 * Never requests an update, whatever treatment changes, and ignores any listener given.
	 */
	@Override
	public void onTreatmentChanged(Treatment treatment) {
		//Do nothing
	}

	@Override
	public void setListener(CachePolicyListener listener) {
		//Do nothing
	}
}
