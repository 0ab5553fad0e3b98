package com.milavik.awd.jca;

import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Set;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionFactory;
import javax.security.auth.Subject;

/**
 * Abstract JCA factory; subclasses name the managed connection class, which must have a public
 * constructor taking an AWDManagedConnectionFactory_Base.
 */
public abstract class AWDManagedConnectionFactory_Base extends Loggable implements ManagedConnectionFactory {

	// implementation-specific data
	private PrintWriter printWriter = null;
	/**
	 * Built on the first hashCode() call and then kept, so this instance's hash code, and with it
	 * equals(), stays fixed for its lifetime.
	 */
	private String hashcode;
	private MetaDataResource metaDataResource = null;

	// configurable fields
	private String resourceName_MetaData = "";
	private boolean encrypt = false;

	// cached items
	private Constructor managedConnectionConstructor = null;
	/**
	 * Holds only this factory, so one array serves every reflective constructor call.
	 */
	private Object[] managedConnectionParams = null;

	// lazily loaded class used as the managed connection constructor parameter type
	static Class baseFactoryClass;

	public AWDManagedConnectionFactory_Base() {
		super();
		safeLog(LEVEL_GLOBAL_FACTORY_INIT, new Loggable.JCALogRecord(
				this, "ENTERING"));
	}

	/**
	 * <p>
	 * Return <code>true</code> if the hash code of the supplied object is the
	 * same as the hash code of this <code>ManagedConnectionFactory</code>.
	 * </p>
	 */
	public boolean equals(Object o) {
		if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS)) {
			getLogger().log(new Loggable.JCALogRecord(this, "ENTERING", o));
		}

		// Equality rests only on hash codes, so two factories with the same settings are unequal,
		// and a null argument throws NullPointerException.
		boolean result = o.hashCode() == this.hashCode();

		if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS)) {
			getLogger().log(
					new Loggable.JCALogRecord(this, "EXITING",
							new Object[] { o }, result));
		}
		return result;
	}

	/**
	 * <p>
	 * Return a hash code for this object. Hash code accuracy is not an issue,
	 * simply that this hash code is different from that of other objects. This
	 * implementation is a result of a simple calculation using System time and
	 * Random. It should be sufficiently unique to not cause collisions.
	 * </p>
	 */
	public int hashCode() {
		if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS)) {
			getLogger().log(new Loggable.JCALogRecord(this, "ENTERING"));
		}

		// The key joins the current millis and a random double, e.g. "1700000000000" + "0.42...";
		// only its String hash is returned, so two instances can still collide.
		if (hashcode == null) {
			hashcode = new StringBuffer()
					.append(String.valueOf(System.currentTimeMillis()))
					.append(String.valueOf(Math.random())).toString();
		}

		if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS)) {
			getLogger().log(new Loggable.JCALogRecord(this, "EXITING", hashcode));
		}
		return hashcode.hashCode();
	}

	/**
	 * <p>
	 * Obtain a new connection factory instance given a connection manager.
	 * </p>
	 */
	public Object createConnectionFactory(ConnectionManager cxManager)
			throws ResourceException {
		if (isLoggable(LEVEL_CONNMANAGEMENT_INSTANCECREATE)) {
			getLogger().log(new Loggable.JCALogRecord(this, "ENTERING", cxManager));
		}

		// Every call builds a new AWDConnectionFactory, but all of them share this factory's
		// single MetaDataResource.
		Object factory = new AWDConnectionFactory(this, cxManager,
				getMetaDataResource());

		if (isLoggable(LEVEL_CONNMANAGEMENT_INSTANCECREATE)) {
			getLogger().log(new Loggable.JCALogRecord(this, "EXITING",
					new Object[] { cxManager }, factory));
		}
		return factory;
	}

	protected MetaDataResource getMetaDataResource() {
		if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS)) {
			getLogger().log(new Loggable.JCALogRecord(this, "ENTERING"));
		}

		// Created once from the descriptor name in force at first use; a later
		// setResourceName_MetaData does not rebuild it.
		if (this.metaDataResource == null) {
			this.metaDataResource = new MetaDataResource(
					getResourceName_MetaData());
		}

		if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS)) {
			getLogger().log(new Loggable.JCALogRecord(this, "ENTERING",
							new Object[] { this.metaDataResource }));
		}
		return metaDataResource;
	}

	/**
	 * <p>
	 * Obtain a new connection factory instance when no container is
	 * present and no connection manager has been supplied.
	 * </p>
	 */
	public Object createConnectionFactory()
			throws ResourceException {
		if (isLoggable(LEVEL_CONNMANAGEMENT_INSTANCECREATE)) {
			getLogger().log(new Loggable.JCALogRecord(this, "ENTERING"));
		}

		// A null connection manager is passed on to AWDConnectionFactory for the non-managed case.
		Object factory = this.createConnectionFactory(null);

		if (isLoggable(LEVEL_CONNMANAGEMENT_INSTANCECREATE)) {
			getLogger().log(new Loggable.JCALogRecord(this, "EXITING", factory));
		}

		return factory;
	}

	/**
	 * <p>
	 * Return the first <code>ManagedConnection</code> of the supplied set, or
	 * <code>null</code> if the set is null or empty.
	 * </p>
	 */
	public ManagedConnection matchManagedConnections(Set connectionSet,
			Subject subject, ConnectionRequestInfo connectionRequestInfo)
			throws ResourceException {
		if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS)) {
			getLogger().log(new Loggable.JCALogRecord(this, "ENTERING",
							new Object[] { connectionSet, subject, connectionRequestInfo }));
		}

		ManagedConnection result = null;
		
		// The request info and subject are ignored, so any pooled connection is taken as a match.
		if (connectionSet != null && connectionSet.size() > 0) {
			// Which element counts as "first" follows the set's iteration order, which a HashSet
			// does not fix.
			result = (ManagedConnection) connectionSet.toArray()[0];
		}

		if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS)) {
			getLogger().log(new Loggable.JCALogRecord(this, "EXITING",
							new Object[] { connectionSet, subject, connectionRequestInfo }, result));
		}

		return result;
	}

	/**
	 * <p>
	 * Set the print writer for debugging.
	 * </p>
	 */
	public void setLogWriter(PrintWriter out) throws ResourceException {
		if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS)) {
			getLogger().log(
					new Loggable.JCALogRecord(this, "ENTERING", out));
		}

		this.printWriter = out;

		if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS)) {
			getLogger().log(
					new Loggable.JCALogRecord(this, "EXITING",
							new Object[] { out }));
		}
	}

	/**
	 * <p>
	 * Get the print writer for debugging.
	 * </p>
	 */
	public PrintWriter getLogWriter() throws ResourceException {
		safeLog(LEVEL_IN_AND_OUT_ALLMETHODS, new Loggable.JCALogRecord(this,
				"EXITING", this.printWriter));
		return printWriter;
	}

	/**
	 * <p>
	 * Accessor method to get the full list of log properties.
	 * </p>
	 * 
	 * @return java.lang.String
	 */
	public java.lang.String getLogProperties() {
		safeLog(LEVEL_IN_AND_OUT_ALLMETHODS, new Loggable.JCALogRecord(this,
				"ACCESSOR METHOD", logProperties));
		return logProperties;
	}

	/**
	 * <p>
	 * Accessor method to set the full list of log properties.
	 * </p>
	 * 
	 * @param newConfig
	 *            java.lang.String
	 */
	public void setLogProperties(java.lang.String newConfig) {
		safeLog(LEVEL_GLOBAL_FACTORY_INIT, "ENTERING", newConfig);

		logProperties = newConfig;

		safeLog(LEVEL_GLOBAL_FACTORY_INIT, "EXITING",
				logProperties);
	}

	/**
	 * <p>
	 * Get the meta data descriptor name
	 * </p>
	 * 
	 * @return String
	 */
	public String getResourceName_MetaData() {
		safeLog(LEVEL_IN_AND_OUT_ALLMETHODS, new Loggable.JCALogRecord(this,
				"ACCESSOR METHOD", this.resourceName_MetaData));
		return resourceName_MetaData;
	}

	/**
	 * <p>
	 * Set the meta data descriptor name
	 * </p>
	 * 
	 * @param resourceName
	 *            the meta data descriptor name to be used for all the resource
	 *            connections in a given entity in an assembled environment
	 */
	public void setResourceName_MetaData(String resourceName) {
		safeLog(LEVEL_GLOBAL_FACTORY_INIT, "ENTERING", resourceName);
		this.resourceName_MetaData = resourceName;
		safeLog(LEVEL_GLOBAL_FACTORY_INIT, "EXITING",
				this.resourceName_MetaData);
	}

	/**
	 * <p>
	 * Get the encryption flag
	 * </p>
	 * 
	 * @return boolean
	 */
	public boolean getEncrypt() {
		safeLog(LEVEL_IN_AND_OUT_ALLMETHODS, new Loggable.JCALogRecord(this,
				"ACCESSOR METHOD", this.encrypt));
		return encrypt;
	}

	/**
	 * <p>
	 * Set the encryption flag.
	 * </p>
	 * 
	 * @param encrypt
	 *            the new encryption setting.
	 */
	public void setEncrypt(boolean encrypt) {
		safeLog(LEVEL_GLOBAL_FACTORY_INIT, new Loggable.JCALogRecord(this,
				"ENTERING", new Object[] { new Boolean(encrypt) }));
		this.encrypt = encrypt;
		safeLog(LEVEL_GLOBAL_FACTORY_INIT, new Loggable.JCALogRecord(this,
				"EXITING", new Object[] { new Boolean(this.encrypt) }));
	}

	public ManagedConnection createManagedConnection(Subject subject,
			ConnectionRequestInfo info) throws ResourceException {
		safeLog(LEVEL_IN_AND_OUT_ALLMETHODS, new Loggable.JCALogRecord(this,
				"ENTERING", new Object[] { subject, info }));

		ManagedConnection result = null;

		// Every reflective or constructor failure is logged and passed on to callers as a
		// ResourceException.
		try {
			// Calls the subclass-named class's (AWDManagedConnectionFactory_Base) constructor with
			// this factory as the only argument.
			result = (ManagedConnection) getManagedConnectionConstructor()
					.newInstance(getManagedConnectionParams());
		} catch (InvocationTargetException ite) {
			safeLog(LEVEL_CRITICAL_EXCEPTIONS_ONLY, 
					new Loggable.JCALogRecord(this, ite));
			ResourceException re = new ResourceException(String.valueOf(ite.getTargetException()));
			re.setLinkedException(ite);
			throw re;
		} catch (Exception e) {
			safeLog(LEVEL_CRITICAL_EXCEPTIONS_ONLY, 
					new Loggable.JCALogRecord(this, e));
			ResourceException re = new ResourceException(String.valueOf(e));
			re.setLinkedException(e);
			throw re;
		}

		safeLog(LEVEL_IN_AND_OUT_ALLMETHODS, new Loggable.JCALogRecord(this,
				"EXITING", new Object[] { subject, info }, result));

		return result;
	}


	/* utility methods */

	protected abstract String getManagedConnectionName();

	private Object[] getManagedConnectionParams() {
		if (this.managedConnectionParams == null) {
			this.managedConnectionParams = new Object[] {this};
		}
		return this.managedConnectionParams;
	}

	private Constructor getManagedConnectionConstructor()
			throws NoSuchMethodException, SecurityException,
			ClassNotFoundException {
		// The parameter type must be the base class exactly; getConstructor does not match a
		// constructor declared on a subclass type.
		Class[] constructorParamsClasses = new Class[] { 
			baseFactoryClass == null ? (baseFactoryClass = loadClass("com.milavik.awd.jca.AWDManagedConnectionFactory_Base")) : 
				baseFactoryClass };
		
		// Cached per instance after the first lookup, so getManagedConnectionName must return the
		// same name each time.
		if (managedConnectionConstructor == null) {
			managedConnectionConstructor = Class.forName(
					this.getManagedConnectionName()).getConstructor(constructorParamsClasses);
		}
		return managedConnectionConstructor;
	}
	
	/**
	 * Turns a missing class into an unchecked error so it can be used in static field
	 * initializers.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
