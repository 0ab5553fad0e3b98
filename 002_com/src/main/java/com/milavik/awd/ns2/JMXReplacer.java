/*
 * Writes a value into a wbDataset node's text after locating the MBean server registered for the
 * current context class loader. replaceText calls checkMBeanServer first, which caches the server
 * in mbs so later calls on the same instance skip the search. Any failure other than an awdError
 * is wrapped in an awdError tagged with getName().
 */
package com.milavik.awd.ns2;

import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;
import java.util.Iterator;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

public class JMXReplacer {

	private static final awdMessageFormat NOMBSRVR = new awdMessageFormat("NOMBSRVR",
		"MBean Server not found.");

	private static final String replacement = "%JMX%";
	private MBeanServer mbs = null;

	protected String getReplacementText() {
		return replacement;
	}

	protected boolean replaceText(wbDataset node, String text) throws awdError {
		boolean ret = true;

		try {
			// check for MBeanServer.
			checkMBeanServer();

            String[] parts = (String[]) null;
			ObjectName name = new ObjectName(parts[0]);
			Object obj = mbs.getAttribute(name, parts[1]);
			String value = (String) obj;
			System.out.println(parts[1]+" = "+value);

			node.setText(value + parts[2]);

		} catch (awdError awde) {
			throw awde;
		} catch (Exception e) {
			throw new awdError(e, getName());
		}

		return ret;
	}

	private boolean checkMBeanServer() throws awdError {
		// The server is chosen by matching its default domain to the decimal hash code of the
		// context class loader. If no registered server matches, NOMBSRVR is thrown and mbs stays
		// null, so the next call searches again.
		if (mbs == null) {
			// domain is the context class loader's hash code
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			String domain = String.valueOf(cl.hashCode());
			boolean found = false;

			ArrayList list = MBeanServerFactory.findMBeanServer(null);

			// look for it amongst what we got.
			Iterator iter = list.iterator();

			while (iter.hasNext()) {
				MBeanServer s = (MBeanServer) iter.next();

				if (s.getDefaultDomain().equals(domain)) {
					mbs = s;
					found = true;
					break;
				}
			}

			// bail if we didn't find it.
			if (!found)
				throw new awdError(NOMBSRVR, getName());
		}

		return true;
	}

	public String getName() {
		return "JMXReplacer";
	}
}
