/*
 * Replacement for com.wuman.utils.LruSoftCache, which no registry serves: a cache of at most
 * maxSize entries, the least recently used dropped first, whose values are soft references that
 * the garbage collector may clear. get(Context, key) calls create(Context, key) on a miss.
 */
package com.wuman.utils;

import android.content.Context;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

public class LruSoftCache<K, V> {

	private final int maxSize;
	private final LinkedHashMap<K, SoftReference<V>> map;

	public LruSoftCache(int maxSize) {
		if (maxSize <= 0) {
			throw new IllegalArgumentException("maxSize <= 0");
		}
		this.maxSize = maxSize;
		this.map = new LinkedHashMap<K, SoftReference<V>>(16, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<K, SoftReference<V>> eldest) {
				return size() > LruSoftCache.this.maxSize;
			}
		};
	}

	public synchronized V get(Context context, K key) {
		if (key == null) {
			throw new NullPointerException("key == null");
		}
		SoftReference<V> ref = map.get(key);
		V value = ref == null ? null : ref.get();
		if (value == null) {
			map.remove(key);
			value = create(context, key);
			if (value != null) {
				map.put(key, new SoftReference<V>(value));
			}
		}
		return value;
	}

	public synchronized V put(K key, V value) {
		if (key == null || value == null) {
			throw new NullPointerException("key == null || value == null");
		}
		SoftReference<V> previous = map.put(key, new SoftReference<V>(value));
		return previous == null ? null : previous.get();
	}

	protected V create(Context context, K key) {
		return null;
	}
}
