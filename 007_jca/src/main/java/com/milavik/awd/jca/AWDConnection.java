package com.milavik.awd.jca;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionMetaData;
import javax.resource.cci.Interaction;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.Record;
import javax.resource.cci.ResultSetInfo;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ManagedConnection;

/**
 * This class (AWDConnection) provides the functionality for
 * the resource adapter application to communicate with AWD
 */
public class AWDConnection extends Loggable implements Connection {
    protected static final String MESSAGE_NO_RESULTSETS = "The AWD JCA Adapter framework does not support Result Sets";
    protected static final String MESSAGE_NOTRANSACTIONS = "The AWD JCA Adapter framework does not support transactions";
    
	/**
	 * Null means this handle has been closed or invalidated; close() checks it so a second close
	 * sends no further event.
	 */
	private AWDManagedConnection_Base 		managedConnection = null;
    private AWDConnectionMetaData 			metaData;

/**
 * @param managedConnection com.milavik.awd.jca.AWDManagedConnection_Base
 * @param metaDataResource com.milavik.awd.jca.MetaDataResource
 */
public AWDConnection(AWDManagedConnection_Base managedConnection, MetaDataResource metaDataResource) {
    super();
    if (isLoggable(Loggable.LEVEL_CONNMANAGEMENT_INSTANCECREATE))
        getLogger ().log(new Loggable.JCALogRecord(this, "ENTERING", new Object [] { managedConnection, metaDataResource}));
    this.managedConnection = managedConnection;
	// Metadata is read from the resource once, at construction, so later changes to the resource
	// are not seen by this handle.
	metaData = new AWDConnectionMetaData(metaDataResource);
    if (isLoggable(Loggable.LEVEL_CONNMANAGEMENT_INSTANCECREATE))
        getLogger ().log(new Loggable.JCALogRecord(this, "EXITING"));
}
/**
 * @return true if the current managed connection is the given managed connection instance
 * @param managedConnection javax.resource.spi.ManagedConnection
 */
public boolean hasManagedConnection(ManagedConnection managedConnection) {
    if (isLoggable(Loggable.LEVEL_IN_AND_OUT_ALLMETHODS))
        getLogger ().log(new Loggable.JCALogRecord(this, "ENTERING", managedConnection));
	// Compares identity, not equality, because the container tracks each managed connection as a
	// distinct instance.
	boolean result = (this.managedConnection == managedConnection);
    if (isLoggable(Loggable.LEVEL_IN_AND_OUT_ALLMETHODS))
        getLogger ().log(new Loggable.JCALogRecord(this, "EXITING", new Object [] {managedConnection}, result));
	return result;
}
/**
 * associate a new managed connection with this connection
 * @param managedConnection com.milavik.awd.jca.AWDManagedConnection_Base
 */
public void associateConnection(AWDManagedConnection_Base managedConnection) {
    if (isLoggable(Loggable.LEVEL_IN_AND_OUT_ALLMETHODS))
        getLogger ().log(new Loggable.JCALogRecord(this, "ENTERING", managedConnection));
	// Detaches from the old managed connection before taking the new one, so the old one stops
	// handing events to this handle. Calling this after close() fails, since the field is then
	// null.
	this.managedConnection.removeConnection(this);
	this.managedConnection = managedConnection;
    if (isLoggable(Loggable.LEVEL_IN_AND_OUT_ALLMETHODS))
        getLogger ().log(new Loggable.JCALogRecord(this, "EXITING"));
}
/**
 * Create an AWDInteraction from this connection
 * @see javax.resource.cci.Connection
 * @exception javax.resource.ResourceException
 * @return A new AWDInteraction instance.
 */
public Interaction createInteraction() throws ResourceException {
    if (isLoggable(Loggable.LEVEL_IN_AND_OUT_ALLMETHODS))
        getLogger ().log(new Loggable.JCALogRecord(this, "ENTERING"));
    Interaction result = new AWDInteraction(this);
    if (isLoggable(Loggable.LEVEL_IN_AND_OUT_ALLMETHODS))
        getLogger ().log(new Loggable.JCALogRecord(this, "EXITING", result));
    return result;
}
/**
 * Retrieves the <code>LocalTransaction</code> instance associated with
 * this <code>AWDConnection</code> instance.
 * 
 * The AWD JCA framework <strong>does not</strong> support transactions,
 * so this method will always throw a <code>NotSupportedException</code>.
 * 
 * @throws NotSupportedException (always)
 */
public LocalTransaction getLocalTransaction() throws ResourceException {
    if (isLoggable(Loggable.LEVEL_NOTSUPPORTED_EXCEPTIONS))
        getLogger ().log(new Loggable.JCALogRecord(this, MESSAGE_NOTRANSACTIONS));
    throw new NotSupportedException(MESSAGE_NOTRANSACTIONS);
}
/**
 * Retrieves the <code>ConnectionMetaData</code> instance associated with
 * this <code>AWDConnection</code> instance.
 * 
 * @see javax.resource.cci.Connection
 * @return ConnectionMetaData instance.
 */
public ConnectionMetaData getMetaData() throws ResourceException {
    if (isLoggable(Loggable.LEVEL_IN_AND_OUT_ALLMETHODS))
        getLogger ().log(new Loggable.JCALogRecord(this, "ENTERING"));
	if (isLoggable(Loggable.LEVEL_IN_AND_OUT_ALLMETHODS))
        getLogger ().log(new Loggable.JCALogRecord(this, "EXITING", metaData));
	return metaData;
}
/**
 * Returns a <code>ResultSetInfo</code> instance associated with
 * this connection.
 * 
 * This method is <strong>not</strong> supported by the AWD JCA Framework,
 * so this method always throws a <code>NotSupportedException</code>.
 * 
 * @throws javax.resource.NotSupportedException (always)
 */
public ResultSetInfo getResultSetInfo() throws ResourceException {
    if (isLoggable(Loggable.LEVEL_NOTSUPPORTED_EXCEPTIONS))
        getLogger ().log(new Loggable.JCALogRecord(this, MESSAGE_NO_RESULTSETS));
    throw new NotSupportedException(MESSAGE_NO_RESULTSETS);
}
/**
 * close(): detaches this handle from its managed connection and sends a CONNECTION_CLOSED connection event
 * @see javax.resource.cci.Connection
 * @exception javax.resource.ResourceException
 */
public void close() throws ResourceException {
    if (isLoggable(Loggable.LEVEL_IN_AND_OUT_ALLMETHODS))
        getLogger ().log(new Loggable.JCALogRecord(this, "ENTERING"));
	if (managedConnection != null) {
		// The event is built before the field is cleared, because it takes its source from the
		// current managed connection and would otherwise carry null.
		ConnectionEvent event = createSendEvent(ConnectionEvent.CONNECTION_CLOSED);
        // The handle is removed first and the event sent afterwards, so listeners reacting to
        // CONNECTION_CLOSED no longer find this handle attached.
        managedConnection.removeConnection(this);
        managedConnection.sendEvent(event);
        // Clearing the reference last makes any later close() a no-op.
        invalidate();
    }
    if (isLoggable(Loggable.LEVEL_IN_AND_OUT_ALLMETHODS))
        getLogger ().log(new Loggable.JCALogRecord(this, "EXITING"));
}
/**
 * createSendEvent(): creates a ConnectionEvent, and sets the current connection handle
 */
private ConnectionEvent createSendEvent(int type) {

	ConnectionEvent event = new ConnectionEvent(managedConnection, type);
	event.setConnectionHandle(this);
	return event;
}
/**
 * isManagedConnectionNull(): returns true if the underlying connection is null, otherwise returns false
 */
public boolean isManagedConnectionNull() {
    if (isLoggable(Loggable.LEVEL_IN_AND_OUT_ALLMETHODS))
        getLogger ().log(new Loggable.JCALogRecord(this, "ENTERING"));
	boolean result = (managedConnection == null);
	if (isLoggable(Loggable.LEVEL_IN_AND_OUT_ALLMETHODS))
        getLogger ().log(new Loggable.JCALogRecord(this, "EXITING", new Boolean(result)));
	return result;
}
/**
 * invalidate(): set the underlying connection to null
 */
public void invalidate() {
    if (isLoggable(Loggable.LEVEL_IN_AND_OUT_ALLMETHODS))
        getLogger ().log(new Loggable.JCALogRecord(this, "ENTERING"));
    managedConnection = null;
    if (isLoggable(Loggable.LEVEL_IN_AND_OUT_ALLMETHODS))
        getLogger ().log(new Loggable.JCALogRecord(this, "EXITING"));
}
/**
 * Sends a record to the AWD server through the managed connection.
 * 
 * @return the record received from the server
 */
public Record send(Record mappedRecord) throws ResourceException, Exception {
    if (isLoggable(Loggable.LEVEL_MILEMARKERS_WITHDATA))
        getLogger ().log(new Loggable.JCALogRecord(this, "ENTERING", mappedRecord));
    else
    if (isLoggable(Loggable.LEVEL_MILEMARKERS_NODATA))
        getLogger ().log(new Loggable.JCALogRecord(this, "ENTERING"));

    Record outputRecord = null;
    // Calling send after close() or invalidate() fails here, because managedConnection is then
    // null; the resulting exception reaches the caller.
    outputRecord = (Record)managedConnection.send(mappedRecord);
    
    if (isLoggable(Loggable.LEVEL_MILEMARKERS_WITHDATA))
        getLogger ().log(new Loggable.JCALogRecord(this, "EXITING", new Object [] {mappedRecord}, outputRecord));
    else
    if (isLoggable(Loggable.LEVEL_MILEMARKERS_NODATA))
        getLogger ().log(new Loggable.JCALogRecord(this, "EXITING"));
    return outputRecord;
}
}
