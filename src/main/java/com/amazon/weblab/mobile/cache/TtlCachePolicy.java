package com.amazon.weblab.mobile.cache;

import com.amazon.weblab.mobile.model.Treatment;
import com.amazon.weblab.mobile.settings.TimeSpan;

import java.util.concurrent.TimeUnit;

/**
 * Implementation of a cache policy that checks on simple TTL.
 */
public class TtlCachePolicy extends BaseCachePolicy {
	public TimeSpan ttl;

	/**
	 * Create a new instance of the caching policy with the specified TTL.
	 * @param ttl time a treatment stays valid after it was modified
	 */
	public TtlCachePolicy(TimeSpan ttl) {
		// A null TTL is rejected here, so isExpired never needs to check it.
		if(ttl == null) {
			throw new IllegalArgumentException("ttl can't be null.");
		}
		this.ttl = ttl;
	}

	@Override
	public boolean isExpired(Treatment treatment) {
		if(treatment == null) {
			throw new IllegalArgumentException("treatment can't be null");
		}
		
		// For example, modified at 1,000,000 ms with a 60-second TTL gives an expiry point of
		// 1,060,000 ms. Exactly at that point it is not yet expired.
		return (treatment.getDateModified() + ttl.getDuration(TimeUnit.MILLISECONDS)) < System.currentTimeMillis();
	}
}
