/*
 * Watches the files of registered loaders on a low-priority daemon thread that starts in the
 * constructor, and calls a loader's loadFile when its file's modification time moves past the one
 * stored for it. addMonitor stores the file's current time, so a load happens only after a later
 * change. The loop checks every sleepPeriod milliseconds, 30000 by default, until kill interrupts
 * it.
 */
package com.milavik.awd.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class monitors a set of files, reporting any that change.
 */
public class FileMonitor implements Runnable {

	class fileInfo {
		protected iFileLoader loader = null;
		protected long        lastModified = 0L;
	}

	protected Vector list = new Vector();
	protected long   sleepPeriod = 30000L;

	private Thread   me = null;

	public FileMonitor() {
		me = new Thread(this);
		me.setPriority(Thread.NORM_PRIORITY -1);
		me.setDaemon(true);
		me.start();
	}

	/**
	 * A new period takes effect after the sleep already in progress ends.
	 */
	public void setSleepPeriod(long mills) {
		sleepPeriod = mills;
	}

	public void kill() {
		try {
			me.interrupt();
		}
		catch (Throwable e) {
		}
	}

	public void addMonitor(iFileLoader loader) throws FileNotFoundException {
		File file = new File(loader.fileName());
		fileInfo fi = new fileInfo();

		// A file that is missing at registration is rejected and never added to the list.
		if (!file.exists())
			throw new FileNotFoundException(new StringBuffer("File (").append(loader.fileName()).append(") not found.").toString());

		fi.loader = loader;
		fi.lastModified = file.lastModified();

		list.add(fi);
		file = null;
	}

	public void run() {
		try {
			for (;;) {
				try {

					Iterator i = list.iterator();
					while (i.hasNext()) {
						fileInfo fi = (fileInfo)i.next();
						File file = new File(fi.loader.fileName());
						// If a file disappears later it is skipped and keeps its stored time, so
						// recreating it with a newer time triggers a load.
						if (file.exists()) {
							// The comparison is strictly greater, so an unchanged time stamp never
							// reloads.
							if (file.lastModified() > fi.lastModified) {
								fi.lastModified = file.lastModified();
								fi.loader.loadFile(file);
							}
						}
						file = null;
					}

				}
				catch (Exception ex) {
					//--- display the error, but continue running the monitor
					log.log(ex, "FileMonitor::run");
				}

				Thread.sleep(sleepPeriod);
			}
		}
		catch (InterruptedException ex) {
		}
		catch (Exception ex) {
			//--- display the error to the operator and end the monitor
			log.log(ex, "FileMonitor::run");
		}
	}
}
