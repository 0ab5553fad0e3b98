package com.milavik.awd.util;

/**
 * Throttle is used to limit the number of concurrent threads operating
 * within a function.  It works off the premise that most threads should 
 * operate independently and the contention is the management of data.
 * 
 * The model implemented by this object is simple.  Set the maximum number
 * of threads and use the register and checkOut function to control the progression
 * of the number of threads with the section of code.
 * 
 */
public class Throttle {
	/**
	 * Negative means unlimited: register and checkOut then do nothing.
	 */
	private int maxThreads = -1;
	private int activeCount = 0;
	private int waitingCount = 0;
	private Object registerLock = new Object();
	private Object checkOutLock = new Object();

	public Throttle (int maxThreads) {
		this.maxThreads = maxThreads;
	}
	
	public Throttle () { }

	/**
	 * Set the maximum number of active threads.  This function can be used to set 
	 * the maximum thread count so that this objects can be used as an empty constructor
	 * helper utility.
	 * 
	 * @param maxThreads			The maximum number of concurrent threads.
	 * @return 						The previous maximum number of concurrent threads.
	 */
	public int setMaxThreads(int maxThreads) {
		int temp = this.maxThreads;
		this.maxThreads = maxThreads;
		return temp;
	}
	
	public int getMaxThreads() {
		return maxThreads;
	}
	
	public int getActiveCount() {
		return activeCount;
	}
	
	public int getWaitingCount() {
		return waitingCount;
	}
	
	/**
	 * Register a thread within the throttle.
	 * 
	 * Register tracks the number of active threads executing the code 
	 * controlled by the throttle.  If the active number of threads are
	 * equal to or exceed the maximum number of thread, this thread is 
	 * paused on the check out lock.
	 */
	public void register() {
		if (maxThreads < 0) return;
		
		synchronized(registerLock) {
			// Waits at most once, up to 30 seconds, then enters anyway, so activeCount can exceed
			// maxThreads.
			if (activeCount >= maxThreads) {
				waitingCount += 1;
				// Waiting holds registerLock, so other registering threads queue behind this one.
				synchronized (checkOutLock) {
					try {
						checkOutLock.wait(30000);
					} catch (InterruptedException oops) {
						log.debug("Throttle timeout on wait.");
					}
				}
				waitingCount -= 1;
			}
			synchronized (checkOutLock) {
				activeCount += 1;
			}
		}
	}
	
	/**
	 * Used to check out of the throttle.
	 */
	public void checkOut() {
		if (maxThreads < 0) return;
		
		synchronized (checkOutLock) {
			// Guarded so extra checkOuts never drive the count below zero.
			if (activeCount > 0) activeCount -= 1;
						
			// Wakes one waiter each time a thread leaves.
			checkOutLock.notify();
		}
	}
}
