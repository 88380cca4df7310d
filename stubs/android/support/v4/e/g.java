/*
 * Stand-in for the support library's LRU cache under its short name: a(key, value) puts and
 * a(key) gets, handed on to the platform's LruCache.
 */
package android.support.v4.e;

import android.util.LruCache;

public class g<K, V> extends LruCache<K, V> {

	public g(int maxSize) {
		super(maxSize);
	}

	public V a(K key, V value) {
		return put(key, value);
	}

	public V a(K key) {
		return get(key);
	}
}
