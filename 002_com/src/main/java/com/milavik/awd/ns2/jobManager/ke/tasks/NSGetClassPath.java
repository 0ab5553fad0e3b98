/*
 * Reports the JVM class path into the request dataset, under an existing server child or a newly
 * created one. The whole path string is stored as the value of a new classpath node. Each entry is
 * then split out on the platform path separator and listed as a file node, with date and size
 * attributes, or as a directory node. Entries that are neither, such as missing paths, are left
 * out of the list.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.keTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

public class NSGetClassPath extends keTaskBase {
	private static final String tagServer = "server";
	private static final String tagClassPath = "classpath";
	private static final String tagJar = "file";
	private static final String tagDir = "directory";
	private static final String tagDate = "date";
	private static final String tagSize = "size";

	public NSGetClassPath() {
		super();
	}

	public int execute(wbDataset data, TraceFlag trace) throws awdError {
		wbDataset server = data.childByName(NSGetClassPath.tagServer);
		//
		//	If we didn't get a server tag then create one
		//
		if (server == null)
			server = data.newChild(NSGetClassPath.tagServer);

		// On Unix, a path such as lib/a.jar:classes yields the entries lib/a.jar and classes,
		// since StringTokenizer splits on the separator and skips empty tokens.
		String classpath = System.getProperty("java.class.path");
		wbDataset cp = server.newChild(NSGetClassPath.tagClassPath);
		cp.setChildText("value", classpath);

		// Uses the default pattern and locale, so the date text varies with the host's settings.
		SimpleDateFormat df = new SimpleDateFormat();

		//
		//	Now go through each jar file on the class path line
		//
		StringTokenizer tok = new StringTokenizer(classpath, File.pathSeparator);
		while (tok.hasMoreElements()) {
			String str = (String)tok.nextElement();
			File file = new File(str);

			//
			//	If it's a valid file then grab the modified date
			//
			if (file.isFile()) {
				Date date = new Date(file.lastModified());
				// Size in bytes, written as a decimal string.
				long size = file.length();
				String time = df.format(date);
				wbDataset jar = cp.newChild(NSGetClassPath.tagJar, str);
				jar.setAttribute(NSGetClassPath.tagDate, time);
				jar.setAttribute(NSGetClassPath.tagSize, String.valueOf(size));
			} else
				if (file.isDirectory()) {
					cp.newChild(NSGetClassPath.tagDir, str);
				}
		}

		// Always 0; entries that are neither files nor directories are silently skipped.
		return 0;
	}
}
