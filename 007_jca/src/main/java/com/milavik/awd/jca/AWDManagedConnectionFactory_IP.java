/*
 * Holds the IP address and port settings for a managed connection factory whose connections are
 * instances of AWDManagedConnection_IP. The base class's createManagedConnection asks
 * getManagedConnectionName for that class name, finds its public constructor that takes an
 * AWDManagedConnectionFactory_Base, and passes this factory in. The address and port are stored
 * only by their setters here, and getPort reports an unset port as 0.
 */
package com.milavik.awd.jca;

public class AWDManagedConnectionFactory_IP extends
		AWDManagedConnectionFactory_Base {

	private static final long serialVersionUID = -4612331434957411083L;

	// configurable fields
	private String iPAddress = null;
	private Integer port = null;

	// cached fields... initialized lazily
	static Class managedConnectionIPClass;
	/**
	 * Runs during static initialisation. If the connection class cannot be found, loadClass throws
	 * NoClassDefFoundError, so loading this factory class fails rather than failing later in
	 * createManagedConnection.
	 */
	private static final String NAME_MANAGED_CONNECTION = managedConnectionIPClass == null ? 
			(managedConnectionIPClass = loadClass("com.milavik.awd.jca.AWDManagedConnection_IP"))
				.getName() :
					managedConnectionIPClass.getName();

	
	/**
	 * <p>
	 * Get the IP Address
	 * </p>
	 * 
	 * @return iPAddress java.lang.String
	 */
	public String getIPAddress() {
		safeLog(LEVEL_IN_AND_OUT_ALLMETHODS, new Loggable.JCALogRecord(this,
				"ACCESSOR METHOD", this.iPAddress));
		return this.iPAddress;
	}

	/**
	 * <p>
	 * Set the IP Address
	 * </p>
	 * 
	 * @param newIPAddress
	 *            java.lang.String
	 */
	public void setIPAddress(java.lang.String newIPAddress) {
		safeLog(LEVEL_GLOBAL_FACTORY_INIT, new Loggable.JCALogRecord(this,
				"ENTERING", newIPAddress));

		this.iPAddress = newIPAddress;

		safeLog(LEVEL_GLOBAL_FACTORY_INIT, new Loggable.JCALogRecord(this,
				"EXITING", new Object[] { newIPAddress }, this.iPAddress));

	}

	/**
	 * <p>
	 * Get the port
	 * </p>
	 * 
	 * @return portNumber java.lang.Integer
	 */
	public Integer getPort() {
		safeLog(LEVEL_IN_AND_OUT_ALLMETHODS, 
				new Loggable.JCALogRecord(this, "ENTERING"));
		Integer portNumber = null;
		// The field itself stays null. Only the returned value is replaced by 0, so callers never
		// receive null from this getter.
		if (port != null) {
			portNumber = port;
		} else {
			portNumber = new Integer(0);
		}
		safeLog(LEVEL_IN_AND_OUT_ALLMETHODS, new Loggable.JCALogRecord(this,
				"ACCESSOR METHOD", portNumber));
		return portNumber;
	}

	/**
	 * <p>
	 * Set the port
	 * </p>
	 * 
	 * @param portNumber
	 *            java.lang.Integer
	 */
	public void setPort(Integer portNumber) {
		safeLog(LEVEL_GLOBAL_FACTORY_INIT, new Loggable.JCALogRecord(this,
				"ENTERING", portNumber));
		port = portNumber;
		safeLog(LEVEL_GLOBAL_FACTORY_INIT, new Loggable.JCALogRecord(this,
				"EXITING", new Object[] { port }));
	}

	protected String getManagedConnectionName() {
		return NAME_MANAGED_CONNECTION;
	}

	/**
	 * This static method hides the base class's loadClass with the same behaviour, so the static
	 * initialiser above resolves to this one.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
