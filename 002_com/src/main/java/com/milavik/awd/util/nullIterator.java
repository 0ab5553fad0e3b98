package com.milavik.awd.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator over nothing, returned where a list is absent.
 */
public class nullIterator implements Iterator {
	public boolean hasNext() {
		return false;
	}

	public Object next() {
		throw new NoSuchElementException();
	}

	/**
	 * No element was ever returned, so remove always has nothing to remove.
	 */
	public void remove() {
		throw new IllegalStateException();
	}
}
