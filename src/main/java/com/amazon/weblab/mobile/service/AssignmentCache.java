/*
 * Checks whether a treatment, keyed by session and directed id, was recorded within ttlMillis of
 * now. buildKey forms the string key that isCached looks up in timestamps. This class adds no
 * entries itself.
 */
package com.amazon.weblab.mobile.service;

import com.amazon.weblab.mobile.model.OptionalString;
import com.amazon.weblab.mobile.model.SessionKey;
import com.amazon.weblab.mobile.model.Treatment;

import java.util.Calendar;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class AssignmentCache
{
	public Map<String, Long> timestamps = null;
	
	public int ttlMillis;
	
	public AssignmentCache(String weblabClientIdentifier)
	{
		this(weblabClientIdentifier, 60000);
	}
	
	public AssignmentCache(String weblabClientIdentifier, int ttlMillis)
	{
		if(weblabClientIdentifier == null || weblabClientIdentifier.isEmpty()){
			throw new IllegalArgumentException("weblabClientIdentifier can't be null nor empty");
		}
		this.ttlMillis = ttlMillis;
		// The access-ordered LruCache caps the map at 500 keys, and each get in isCached refreshes
		// that key's recency. Iterating the synchronized view still needs the lock that toString
		// takes.
		this.timestamps = Collections.synchronizedMap(new LruCache<String, Long>(500));
	}
	
	public boolean isCached(SessionKey sessionKey, OptionalString directedId, Treatment treatment)
	{
		String key = buildKey(sessionKey, directedId, treatment);
        Long cacheTimestamp = timestamps.get(key);
        if (cacheTimestamp == null) {
            return false;
        }
        // The difference is taken as an absolute value. With ttl 60000 and a stored time of
        // 1000000, a now of 1059000 gives 59000, which is true, and a now of 1061000 gives false.
        return (Math.abs(cacheTimestamp - Calendar.getInstance().getTimeInMillis()) <= ttlMillis);
	}

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
		synchronized (timestamps) {
			Set<String> keys = timestamps.keySet();
			if (keys.isEmpty())
			{
				return "Empty map";
			}

			for (String key : keys) {
				sb.append(key).append(" ");
			}
		}
        return sb.toString();
    }
   
    public final String buildKey(SessionKey sessionKey, OptionalString directedId, Treatment treatment) {
        // A null session or directed id adds an empty string. The treatment must not be null.
        return new StringBuilder().append((sessionKey == null) ? "" : sessionKey.session)
                .append((directedId == null || directedId.value == null) ? "" : directedId.value)
                .append(treatment.weblab).append(treatment.getTreatment()).toString();
    }
}
