package com.tortenia.adapters;

import android.support.v4.util.LruCache;

public class PhotoCache {
	private static PhotoCache instance;
	private LruCache<Object, Object> lruCache;

	private PhotoCache() {

		// Capacity example: a 256 MiB heap gives 268435456 / 1024 / 8 = 32768.
		final int maxMemory = (int) Runtime.getRuntime().maxMemory();
		// Capacity: one eighth of the maximum heap size in kilobytes.
		final int cacheSize = maxMemory / 1024 / 8;
		lruCache = new LruCache<Object, Object>(cacheSize);
	}

	/**
	 * Created on first use; every caller shares this one instance.
	 */
	public static PhotoCache getInstance() {
		if (instance == null) {
			instance = new PhotoCache();
		}
		return instance;
	}

	public void put(Object key, Object bitmap) {

		// The first value stored for a key wins; later puts for a present key are ignored.
		if (get(key) == null) {
			lruCache.put(key, bitmap);
		}
	}

	public Object get(Object key) {
		return lruCache.get(key);
	}

}
