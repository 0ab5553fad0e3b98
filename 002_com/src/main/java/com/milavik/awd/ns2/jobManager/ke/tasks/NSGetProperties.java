/*
 * Dumps every JVM system property into a properties node under the server child, creating that
 * child if absent, with one property node per name.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.keTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.Enumeration;

public class NSGetProperties extends keTaskBase {
	private static final String tagServer = "server";
	private static final String tagProperties = "properties";
	private static final String tagProperty = "property";
	private static final String tagName = "name";

	public NSGetProperties() {
		super();
	}

	public int execute(wbDataset data, TraceFlag trace) throws awdError {
		wbDataset server = data.childByName(NSGetProperties.tagServer);
		//
		//	If we didn't get a server tag then create one
		//
		if (server == null)
			server = data.newChild(NSGetProperties.tagServer);

		wbDataset prop = server.newChild(NSGetProperties.tagProperties);
		// propertyNames also includes names that come only from the defaults of the Properties
		// object.
		Enumeration enm = System.getProperties().propertyNames();

		//	Go through the properties enumeration and build a list of properties
		//
		while (enm.hasMoreElements()) {
			String name = (String)enm.nextElement();
			String val = System.getProperty(name);
			// Example: user.dir=/opt yields a property node with text /opt and a name attribute of
			// user.dir.
			wbDataset p = prop.newChild(NSGetProperties.tagProperty, val);
			p.setAttribute(NSGetProperties.tagName, name);

		}

		return 0;
	}
}
