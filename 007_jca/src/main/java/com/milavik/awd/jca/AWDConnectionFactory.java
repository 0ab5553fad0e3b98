package com.milavik.awd.jca;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.ConnectionSpec;
import javax.resource.cci.RecordFactory;
import javax.resource.cci.ResourceAdapterMetaData;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ManagedConnectionFactory;

/**
 * This class (AWDConnectionFactory) is an application-level interface that
 * is used by application code to obtain a connection for communicating with AWD.
 */
public class AWDConnectionFactory extends Loggable implements ConnectionFactory {
    protected static final String MESSAGE_NO_NONMANAGED = "Non Container Managed connections are not supported";
    private static final long serialVersionUID = 7186705166545882614L;
    
	private ConnectionManager connectionManager;
    private Reference reference = null;
    private ManagedConnectionFactory managedConnectionFactory;
	private AWDResourceAdapterMetaData metaData;
/**
 * Creates a connection factory; a <code>ConnectionManager</code> is required,
 * since non container managed connections are not supported.
 */
public AWDConnectionFactory(ManagedConnectionFactory managedConnectionFactory, ConnectionManager connectionManager, MetaDataResource metaDataResource) throws NotSupportedException {
    super();
    if (isLoggable(Loggable.LEVEL_CONNMANAGEMENT_INSTANCECREATE))
        getLogger ().log(new Loggable.JCALogRecord(this, "ENTERING", new Object [] { managedConnectionFactory, connectionManager, metaDataResource}));
    // A null manager would mean a non-managed setup, which is refused at construction so that
    // getConnection() never has to check for it.
    if (connectionManager == null) {
        if (isLoggable(Loggable.LEVEL_NOTSUPPORTED_EXCEPTIONS))
            getLogger ().log(new Loggable.JCALogRecord(this, MESSAGE_NO_NONMANAGED));
        throw new NotSupportedException(MESSAGE_NO_NONMANAGED);
    }
    this.managedConnectionFactory = managedConnectionFactory;
    metaData = new AWDResourceAdapterMetaData(metaDataResource);
    this.connectionManager = connectionManager;
    if (isLoggable(Loggable.LEVEL_CONNMANAGEMENT_INSTANCECREATE))
        getLogger ().log(new Loggable.JCALogRecord(this, "EXITING", new Object [] { managedConnectionFactory, connectionManager, metaDataResource}));
}
/**
 * Gets a connection.
 * 
 * @return a <code>Connection</code> instance.
 * @exception javax.resource.ResourceException is thrown if a connection cannot be created
 */
public Connection getConnection() throws ResourceException {
    if (isLoggable(Loggable.LEVEL_IN_AND_OUT_ALLMETHODS))
        getLogger ().log(new Loggable.JCALogRecord(this, "ENTERING"));
    // No ConnectionRequestInfo is passed, so every request is the same to the manager and any
    // pooled connection can be matched.
    Connection connection = (Connection)getConnectionManager().allocateConnection(getManagedConnectionFactory(), null);
    if (isLoggable(Loggable.LEVEL_IN_AND_OUT_ALLMETHODS))
        getLogger ().log(new Loggable.JCALogRecord(this, "EXITING", connection));
    return connection;
}
/**
 * Gets a connection.
 * 
 * The given <code>ConnectionSpec</code> is ignored; the connection is
 * allocated the same way as by <code>getConnection()</code>.
 * 
 * @return a <code>Connection</code> instance.
 * @exception javax.resource.ResourceException is thrown if a connection cannot be created
 */
public Connection getConnection(ConnectionSpec properties) throws ResourceException {
    if (isLoggable(Loggable.LEVEL_IN_AND_OUT_ALLMETHODS))
        getLogger ().log(new Loggable.JCALogRecord(this, "ENTERING", properties));
    Connection connection = null;;
    // The spec is only logged; passing null as in getConnection() keeps both overloads pooling
    // together.
    connection = (Connection)getConnectionManager().allocateConnection(getManagedConnectionFactory(), null);
    if (isLoggable(Loggable.LEVEL_IN_AND_OUT_ALLMETHODS))
        getLogger ().log(new Loggable.JCALogRecord(this, "EXITING", new Object [] {properties}, connection));
    return connection;
}
/**
 * Returns the <code>ManagedConnectionFactory</code> responsible for
 * creating new <code>ManagedConnection</code> instances.
 * @return <code>ManagedConnectionFactory</code> that created this instance.
 */
protected ManagedConnectionFactory getManagedConnectionFactory() {
	return managedConnectionFactory;
}
/**
 * Returns the <code>ConnectionManager</code> to be used to allocated
 * a new <code>Connection</code> instance.
 * @return <code>ConnectionManager</code> instance to be used.
 */
protected ConnectionManager getConnectionManager() {
	return connectionManager;
}
/**
 * Returns a <code>RecordFactory</code> instance
 * 
 * @see javax.resource.cci
 *
 *@return a RecordFactory instance.
 */
public RecordFactory getRecordFactory() throws ResourceException {
    if (isLoggable(Loggable.LEVEL_IN_AND_OUT_ALLMETHODS))
        getLogger ().log(new Loggable.JCALogRecord(this, "ENTERING"));
    // A new factory is returned on each call; callers should not expect the same instance twice.
    RecordFactory recordFactory = new AWDRecordFactory();
    if (isLoggable(Loggable.LEVEL_IN_AND_OUT_ALLMETHODS))
        getLogger ().log(new Loggable.JCALogRecord(this, "EXITING", recordFactory));
    return recordFactory;
}
/**
 * Returns a <code>ResourceAdapterMetaData</code> instance
 *
 * @see javax.resource.cci.ConnectionFactory
 *
 * @return a <code>ResourceAdapterMetaData</code> instance
 */
public ResourceAdapterMetaData getMetaData() throws ResourceException {
    // Only the exit is logged, as there is nothing to trace on entry.
    if (isLoggable(Loggable.LEVEL_IN_AND_OUT_ALLMETHODS))
        getLogger ().log(new Loggable.JCALogRecord(this, "EXITING", metaData));
	return metaData;
}
/**
 * Sets the javax.naming.Reference for this ConnectionFactory
 * 
 * @see javax.resource.cci.ConnectionFactory
 * @see javax.naming.Reference
 */
public void setReference(Reference reference) {
    if (isLoggable(Loggable.LEVEL_IN_AND_OUT_ALLMETHODS))
        getLogger ().log(new Loggable.JCALogRecord(this, "ENTERING", reference));
    // The reference is stored exactly as given; null is allowed and is what getReference() returns
    // until one is set.
    this.reference = reference;
    if (isLoggable(Loggable.LEVEL_IN_AND_OUT_ALLMETHODS))
        getLogger ().log(new Loggable.JCALogRecord(this, "EXITING", new Object [] {reference}));
}
/**
 * Returns the javax.naming.Reference of this ConnectionFactory
 * 
 * @see javax.resource.cci.ConnectionFactory
 * @see javax.naming.Reference
 *
 * @return the Reference previously set, or null.
 */
public Reference getReference() throws NamingException {
    if (isLoggable(Loggable.LEVEL_IN_AND_OUT_ALLMETHODS))
        getLogger ().log(new Loggable.JCALogRecord(this, "EXITING", reference));
    return reference;
}
}
