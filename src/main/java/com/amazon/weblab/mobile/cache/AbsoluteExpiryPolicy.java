package com.amazon.weblab.mobile.cache;

import com.amazon.weblab.mobile.model.Treatment;

/**
 * Cache policy that checks on an absolute expiration date.
 */
public class AbsoluteExpiryPolicy extends BaseCachePolicy {

	/**
	 * A treatment counts as expired only when its suggested expiration, compared with
	 * System.currentTimeMillis(), is strictly earlier than now.
	 */
	@Override
	public boolean isExpired(Treatment treatment) {
		if(treatment == null) {
			throw new IllegalArgumentException("treatment can't be null");
		}
		return treatment.getSuggestedExpiration() < System.currentTimeMillis();
	}

}
