package com.milavik.awd.jca;

import java.util.Map;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.Interaction;
import javax.resource.cci.InteractionSpec;
import javax.resource.cci.Record;
import javax.resource.cci.ResourceWarning;

/**
 * This class (AWDInteraction) provides the middle layer between
 * the AWDConnection and the application itself
 */
public class AWDInteraction extends Loggable implements Interaction {
    protected static final String MESSAGE_NO_RESOURCE_WARNINGS = "Resource Warnings are not supported";
    
    private Connection connection = null;

public AWDInteraction(Connection connection) {
    super();
    if (isLoggable(Loggable.LEVEL_CONNMANAGEMENT_INSTANCECREATE))
        getLogger ().log(new Loggable.JCALogRecord(this, "ENTERING", connection));
    this.connection = connection;
    if (isLoggable(Loggable.LEVEL_CONNMANAGEMENT_INSTANCECREATE))
        getLogger ().log(new Loggable.JCALogRecord(this, "EXITING", this.connection));
}
/**
 * Closes the interaction by dropping its reference to the connection.
 * 
 * The connection itself is not closed.
 *
 * @see AWDConnection
 * 
 * @exception javax.resource.ResourceException
 */
public void close() throws ResourceException {
    if (isLoggable(Loggable.LEVEL_IN_AND_OUT_ALLMETHODS))
        getLogger ().log(new Loggable.JCALogRecord(this, "ENTERING"));
    connection = null;
    if (isLoggable(Loggable.LEVEL_IN_AND_OUT_ALLMETHODS))
        getLogger ().log(new Loggable.JCALogRecord(this, "EXITING", connection));
}
/**
 * Gets the connection that this interaction is using.
 * 
 * @return a <code>Connection</code> instance.
 */
public Connection getConnection() {
    if (isLoggable(Loggable.LEVEL_IN_AND_OUT_ALLMETHODS))
        getLogger ().log(new Loggable.JCALogRecord(this, "ACCESSOR METHOD", connection));
	return connection;
}
/**
 * Executes the EIS function that is represented by the InteractionSpec instance.
 *
 * @see javax.resource.cci.InteractionSpec
 * @see javax.resource.cci.Interaction
 *
 * @exception javax.resource.ResourceException
 */
public boolean execute(InteractionSpec interactionSpec, Record inputRecord, Record outputRecord) throws ResourceException {
    if (isLoggable(Loggable.LEVEL_MILEMARKERS_WITHDATA))
        getLogger ().log(Loggable.LEVEL_IN_AND_OUT_ALLMETHODS, "ENTERING", new Object [] {interactionSpec, inputRecord, outputRecord});
    else
    if (isLoggable(Loggable.LEVEL_MILEMARKERS_NODATA))
        getLogger ().log(Loggable.LEVEL_IN_AND_OUT_ALLMETHODS, "ENTERING");

    // Both records must be AWDMappedRecord instances; any other Record type fails this cast with a
    // ClassCastException before anything is sent.
    boolean success = execute((AWDMappedRecord)inputRecord, (AWDMappedRecord)outputRecord);
    
    if (isLoggable(Loggable.LEVEL_MILEMARKERS_WITHDATA))
        getLogger ().log(new Loggable.JCALogRecord(this, "EXITING", new Object [] {interactionSpec, inputRecord, outputRecord}, success));
    else
    if (isLoggable(Loggable.LEVEL_MILEMARKERS_NODATA))
        getLogger ().log(Loggable.LEVEL_IN_AND_OUT_ALLMETHODS, "EXITING");
    return success;
}
/**
 * Sends the input record over the connection and copies the reply
 * into the output record.
 *
 * @return true if a reply was received, false otherwise
 * @exception javax.resource.ResourceException
 */
private boolean execute(Record inputRecord, Record outputRecord) throws ResourceException {
    if (isLoggable(Loggable.LEVEL_MILEMARKERS_WITHDATA))
        getLogger ().log(new Loggable.JCALogRecord(this, "ENTERING", new Object [] { inputRecord, outputRecord }));
    else
    if (isLoggable(Loggable.LEVEL_MILEMARKERS_NODATA))
        getLogger ().log(new Loggable.JCALogRecord(this, "ENTERING"));

    boolean executionResult = false;
    try {
        // After close() the connection is null, so this call throws; the catch below turns that
        // into a false result rather than an exception.
        AWDConnection awdConnection = (AWDConnection)getConnection();
        Record result = (Record)awdConnection.send(inputRecord);
        // A null reply leaves the output record untouched and returns false.
        if (result != null) {
            ((Map)outputRecord).putAll((Map)result);
            executionResult = true;
        }
    } catch (Exception e) {
        executionResult = false;
        if (isLoggable(Loggable.LEVEL_CRITICAL_EXCEPTIONS_ONLY))
            getLogger ().log(new Loggable.JCALogRecord(this, e));
    }
    if (isLoggable(Loggable.LEVEL_MILEMARKERS_WITHDATA))
        getLogger ().log(new Loggable.JCALogRecord(this, "EXITING", new Object [] { inputRecord, outputRecord }, executionResult));
    else
    if (isLoggable(Loggable.LEVEL_MILEMARKERS_NODATA))
        getLogger ().log(new Loggable.JCALogRecord(this, "EXITING"));
    return executionResult;
}
/**
 * execute(): sends the inputRecord to the EIS function that is represented by the InteractionSpec instance.
 * The inputRecord is the set of input parameters to be sent to the EIS
 * @return the reply record, or null if the execution failed
 * @see javax.resource.cci.InteractionSpec
 * @see javax.resource.cci.Interaction
 * @see AWDConnection
 * @exception javax.resource.ResourceException
 */
public Record execute(InteractionSpec interactionSpec, Record inputRecord) throws ResourceException {
    if (isLoggable(Loggable.LEVEL_MILEMARKERS_WITHDATA))
        getLogger ().log(new Loggable.JCALogRecord(this, "ENTERING", new Object [] {interactionSpec, inputRecord}));
    else
    if (isLoggable(Loggable.LEVEL_MILEMARKERS_NODATA))
        getLogger ().log(new Loggable.JCALogRecord(this, "ENTERING"));
    // A new record is filled on each call; when execution fails it is discarded and null is
    // returned, so callers must check for null.
    AWDMappedRecord outputRecord = new AWDMappedRecord();
    if (!execute(interactionSpec, inputRecord, outputRecord))
        outputRecord = null;
    if (isLoggable(Loggable.LEVEL_MILEMARKERS_WITHDATA))
        getLogger ().log(new Loggable.JCALogRecord(this, "EXITING", new Object [] {interactionSpec, inputRecord}, outputRecord));
    else
    if (isLoggable(Loggable.LEVEL_MILEMARKERS_NODATA))
        getLogger ().log(new Loggable.JCALogRecord(this, "EXITING"));
	return outputRecord;
}
/**
 * The AWD JCA Framework does not support Resource Warnings, so this method
 * always throws a <code>javax.resource.NotSupportedException</code>.
 * 
 * @see javax.resource.cci.ResourceWarning
 * @see javax.resource.cci.Interaction
 * @see javax.resource.NotSupportedException
 * @throws javax.resource.NotSupportedException (always)
 */
public ResourceWarning getWarnings() throws ResourceException {
    if (isLoggable(Loggable.LEVEL_NOTSUPPORTED_EXCEPTIONS))
        getLogger ().log(new Loggable.JCALogRecord(this, MESSAGE_NO_RESOURCE_WARNINGS));
    throw new NotSupportedException(MESSAGE_NO_RESOURCE_WARNINGS);
}
/**
 * The AWD JCA Framework does not support Resource Warnings, so this method
 * always throws a <code>javax.resource.NotSupportedException</code>.
 *
 * @see javax.resource.cci.ResourceWarning
 * @see javax.resource.cci.Interaction
 * @see javax.resource.NotSupportedException
 *
 * @throws javax.resource.NotSupportedException (always)
 */
public void clearWarnings() throws javax.resource.ResourceException {
    if (isLoggable(Loggable.LEVEL_NOTSUPPORTED_EXCEPTIONS))
        getLogger ().log(new Loggable.JCALogRecord(this, MESSAGE_NO_RESOURCE_WARNINGS));
    throw new NotSupportedException(MESSAGE_NO_RESOURCE_WARNINGS);
}
}
