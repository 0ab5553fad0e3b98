/*
 * Keeps up to 1000 cleared HashMaps for reuse. newHashMap returns the most recently freed map, or
 * a new one when the pool is empty. free clears a map and drops it when the pool is full.
 */
package com.milavik.awd.util;

import java.util.HashMap;

public class HashMapPool {
	private final static int maxPool = 1000;
	private final static HashMap[] pool = new HashMap[maxPool];
	private static int size = 0;

	public static synchronized HashMap newHashMap() {
		if (size == 0)
			return new HashMap();

		HashMap retVal = pool[--size];
		pool[size] = null;
		return retVal;
	}

	public static synchronized void free(HashMap map) {
		if (map != null) {
			map.clear();

			if (size < maxPool)
				pool[size++] = map;
		}
	}

	public static synchronized void clear() {
		while (size > 0)
			pool[--size] = null;
	}
}
