/*
 * An empty list iterator, fixed before index 0 (nextIndex 0, previousIndex -1); each step or
 * change throws, like next and remove in the class it extends.
 */
package com.milavik.awd.util;

import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * A list iterator over nothing, returned where a list is absent.
 */
public class nullListIterator extends nullIterator implements ListIterator {
	public boolean hasPrevious() {
		return false;
	}

	public Object previous() {
		throw new NoSuchElementException();
	}

	public int nextIndex() {
		return 0;
	}

	public int previousIndex() {
		return -1;
	}

	public void set(Object o) {
		throw new IllegalStateException();
	}

	public void add(Object o) {
		throw new UnsupportedOperationException();
	}
}
