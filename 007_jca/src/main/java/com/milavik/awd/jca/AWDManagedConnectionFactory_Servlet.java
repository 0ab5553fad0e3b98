package com.milavik.awd.jca;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Factory for AWDManagedConnection_Servlet connections, set up by a URL.
 */
public class AWDManagedConnectionFactory_Servlet extends AWDManagedConnectionFactory_Base {

	private static final long serialVersionUID = 5308145951051502551L;

	private URL url = null;

	static Class managedConnectionServletClass;
	/**
	 * Loaded during class initialization, so a missing connection class fails at once.
	 */
	private static final String NAME_MANAGED_CONNECTION = managedConnectionServletClass == null ? 
			(managedConnectionServletClass = loadClass("com.milavik.awd.jca.AWDManagedConnection_Servlet"))
				.getName() :
					managedConnectionServletClass.getName();

	
	public AWDManagedConnectionFactory_Servlet() {
		super();
	}

	protected String getManagedConnectionName() {
		return NAME_MANAGED_CONNECTION;
	}

	/**
	 * <p>
	 * Get the URL to connect to in external form.
	 * </p>
	 * 
	 * @return String
	 * @see java.net.URL
	 */
	public String getURL() {
		// An unset URL comes back as an empty string, never null.
		String result = "";
		
		if (url != null) {
			result = url.toExternalForm();
		}

		safeLog(LEVEL_IN_AND_OUT_ALLMETHODS, new Loggable.JCALogRecord(this, 
				"ACCESSOR METHOD", result));

		return result;
	}

	/**
	 * <p>
	 * Set the URL to connect to. A malformed URL is logged and leaves the
	 * current URL unchanged.
	 * </p>
	 * 
	 * @param newURL
	 *            java.lang.String
	 * @see java.net.URL
	 */
	public void setURL(String newURL) {
		safeLog(LEVEL_GLOBAL_FACTORY_INIT, new Loggable.JCALogRecord(this,
				"ENTERING", newURL));

		try {
			// A null or malformed string leaves the last valid URL in place; the caller gets no
			// error.
			this.url = new URL(newURL);
		} catch (MalformedURLException e) {
			safeLog(LEVEL_GLOBAL_FACTORY_INIT, 
					new Loggable.JCALogRecord(this, e));
		}

		safeLog(LEVEL_GLOBAL_FACTORY_INIT, new Loggable.JCALogRecord(this,
				"EXITING", new Object[] { newURL }, this.url));

	}
	
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
