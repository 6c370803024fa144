package com.lorvara.gallery.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps at most capacity values, dropping the least recently used.
 */
public class MemoryCache<K, V> {

	private final LinkedHashMap<K, V> map;

	public MemoryCache(final int capacity) {
		map = new LinkedHashMap<K, V>(16, 0.75f, true) {
			@Override
			protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
				return size() > capacity;
			}
		};
	}

	public synchronized V put(K key, V value) {
		return map.put(key, value);
	}

	public synchronized V get(K key) {
		return map.get(key);
	}

	public synchronized boolean containsKey(K key) {
		return map.containsKey(key);
	}
}
