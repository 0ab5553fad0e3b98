package com.milavik.awd.util;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Like a threadgroup for background tasks to run without controller hassles.
 */
public class ProcessGroup extends ThreadGroup implements Runnable {

	private Thread    myThread      = null;
	private int       threadPriority;
	private boolean   daemon;
	private ArrayList inactiveList  = null;

	public ProcessGroup(String groupName, int threadPriority, boolean daemon) {
		super(groupName);
		this.threadPriority = threadPriority;
		this.daemon         = daemon;
	}

	/**
	 * Threads join this group. With bStart false they are queued until startAll is called.
	 */
	public void addProcess(Runnable worker, String name, boolean bStart) {
		Thread thread = new Thread(this, worker, name);
		thread.setPriority(threadPriority);
		thread.setDaemon(daemon);

		if (bStart) {
			thread.start();
			// after starting this thread, start the waiter if necessary
			startMonitor();
		}
		else {
			// else they are saving for later
			if (inactiveList == null)
				inactiveList = new ArrayList();

			inactiveList.add(thread);
		}
	}

	public void startAll() {
		try {
			if (inactiveList != null) {
				Iterator iter = inactiveList.iterator();
				while (iter.hasNext()) {
					Thread thread = (Thread)iter.next();
					thread.start();
				}

				// start the joiner, if necessary
				startMonitor();
			}
		}
		catch (Exception e) {
			log.log(e, "ProcessGroup::startAll");
		}
	}

	/**
	 * Wakes when run() finds no threads left in the group, but only if that monitor thread is
	 * running.
	 */
	public synchronized void waitForAll() throws InterruptedException {
		wait();
	}

	// only need a thread to do joins if there is a reason to have the ProcessGroup wait the joins (otherwise there is no need for it)
	private void startMonitor() {
		// Creates and starts the joining thread once.
		if (myThread == null) {
			myThread = new Thread(this);
			myThread.setPriority(threadPriority);
			myThread.setDaemon(daemon);
			myThread.start();
		}
	}

	public void uncaughtException(Thread t, Throwable e) {
		log.log(e, t.getName());
	}

	/**
	 * Joins the group's live threads one at a time until none remain, then wakes any waitForAll
	 * callers.
	 */
	public void run() {
		// thread list...
		Thread[] list = new Thread[1];

		try {
		    for (;;){
		        // get the first thread
		        int size = enumerate(list, false);

		        // if there are no threads left
		        if (size == 0) {
		        	// run() takes this object's monitor here.
		        	synchronized (this) {
		        		notifyAll();
		        	}
		        	return;
		        }

		        //join on that thread
		        list[0].join();
		    }
		}
		catch (InterruptedException ex) {
		}
		catch (Exception ex) {
			// display the error to the operator and end the process group
			log.log(ex, "ProcessGroup::run");
		}
	}
}
