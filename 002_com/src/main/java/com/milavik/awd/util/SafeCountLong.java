package com.milavik.awd.util;

/**
 * Synchronized counter class.  Used when you must be sure of the order of
 * events and can't count on timestamps (which ties usually fail to determine
 * an order).
 */
public class SafeCountLong {
	/**
	 * Every access is synchronized, so updates from different threads never interleave.
	 */
	private long count = 0;

	public SafeCountLong() {
	}

	public SafeCountLong(long start) {
		count = start;
	}

	public synchronized void add(long value) {
		count += value;
	}

	public synchronized void increment() {
		count++;
	}

	public synchronized void decrement() {
		count--;
	}

	public synchronized long getCount() {
		return count;
	}

	/**
	 * Returns the value before the increment: with count 5, this returns 5 and leaves 6.
	 */
	public synchronized long nextCount() {
		return count++;
	}

	public synchronized void setCount(long v) {
		count = v;
	}

}
