/*
 * Stand-in for the object pool of the outside web framework com.milavik.ecomm, which can't be
 * had here (see README.md, "Stand-ins"). It creates objects of one class, hands them out and
 * takes them back; when all are in use it grows up to its maximum, then retries a number of
 * times before it gives null.
 */
package com.milavik.ecomm.util;

import java.util.LinkedList;

public class PoolCtrlr {
	private Class poolClass;
	private Object initObject;
	private int growSize = 1;
	private int maxSize;
	private int numRetries = 0;
	private int retryInterval = 100;
	private int poolSize = 0;
	private int inUse = 0;
	private final LinkedList free = new LinkedList();

	public synchronized void createPool(Class cls, int initSize, int growSize, int maxSize, Object initObject) throws Exception {
		this.poolClass = cls;
		this.initObject = initObject;
		this.growSize = Math.max(1, growSize);
		this.maxSize = Math.max(1, maxSize);
		grow(Math.min(initSize, this.maxSize));
	}

	public void setNumRetries(int numRetries) {
		this.numRetries = numRetries;
	}

	public void setRetryInterval(int retryInterval) {
		this.retryInterval = retryInterval;
	}

	/** an object of the pool, or null when all are in use after the retries */
	public PoolObj getPoolObj() {
		for (int attempt = 0; ; attempt++) {
			synchronized (this) {
				if (free.isEmpty() && poolSize < maxSize) {
					try {
						grow(Math.min(growSize, maxSize - poolSize));
					} catch (Exception e) {
						return null;
					}
				}
				if (!free.isEmpty()) {
					inUse++;
					return (PoolObj) free.removeFirst();
				}
			}
			if (attempt >= numRetries)
				return null;
			try {
				Thread.sleep(retryInterval);
			} catch (InterruptedException e) {
				return null;
			}
		}
	}

	public synchronized void releasePoolObj(PoolObj obj) {
		if (obj != null && !free.contains(obj)) {
			free.addLast(obj);
			inUse--;
		}
	}

	public synchronized int getPoolSize() {
		return poolSize;
	}

	public synchronized int getCurrentNumObjsInUse() {
		return inUse;
	}

	private void grow(int count) throws Exception {
		for (int i = 0; i < count; i++) {
			PoolObj obj = (PoolObj) poolClass.getDeclaredConstructor().newInstance();
			obj.setInitObject(initObject);
			obj.setElementId(poolSize++);
			free.addLast(obj);
		}
	}
}
