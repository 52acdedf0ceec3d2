package com.amazon.weblab.mobile.service;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * LinkedHashMap that drops its least recently accessed entry whenever removeEldestEntry returns
 * true after an insert.
 */
public class LruCache<K,V> extends LinkedHashMap<K,V> {
	
	public int maxEntries;
	
	public LruCache(int initialCapacity, int maxEntries)
	{
		// access order, so the eldest entry is the least recently used one
		super(initialCapacity, 0.75f, true);
		this.maxEntries = maxEntries;
	}
	
	public LruCache(int maxEntries)
	{
		this(32, maxEntries);
	}
	
	@Override
    public boolean removeEldestEntry(Map.Entry<K,V> eldest)
	{
		 // Runs after the new entry is in, so with maxEntries 500 the map holds at most 500
		 // entries.
		 return this.size() > maxEntries;
	}
}
