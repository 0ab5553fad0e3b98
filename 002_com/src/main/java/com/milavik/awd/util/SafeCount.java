package com.milavik.awd.util;

/**
 * Synchronized int counter class, the int twin of SafeCountLong.
 */
public class SafeCount {
	/**
	 * Every access is synchronized, so updates from different threads never interleave.
	 */
	private int count = 0;

	public SafeCount() {
	}

	/**
	 * Negative values subtract. Past Integer.MAX_VALUE the count wraps silently, as increment
	 * does.
	 */
	public synchronized void add(int value) {
		count += value;
	}

	public synchronized void increment() {
		count++;
	}

	public synchronized void decrement() {
		count--;
	}

	public synchronized int getCount() {
		return count;
	}
}
