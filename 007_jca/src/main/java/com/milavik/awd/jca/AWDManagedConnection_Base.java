package com.milavik.awd.jca;

import java.io.PrintWriter;
import java.util.Vector;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.Record;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionMetaData;
import javax.security.auth.Subject;
import javax.transaction.xa.XAResource;

/**
 * Managed Connection superclass for the J2C Connector Implementation
 */

public abstract class AWDManagedConnection_Base extends Loggable implements ManagedConnection {

	/**
	 * Both getLocalTransaction and getXAResource always throw NotSupportedException, so this
	 * managed connection never takes part in local or XA transactions.
	 */
	private static final String EXCEPTION_NO_LOCAL_XA = "Local Transactions are not supported";

	protected static final String MESSAGE_XA_NOTSUPPORTED = "XAResource is not supported";

	/** The connection event listeners for this transaction */
	private Vector listeners = null;

	/** The Log Writer for this connection */
	private PrintWriter printWriter = null;

	/** The connections created by this managed connection */
	private Vector connections = null;

	/** The Managed Connection Meta Data for this connection */
	private AWDManagedConnectionMetaData metaData;

	/** The factory that manages this managed connection */
	private AWDManagedConnectionFactory_Base managedConnectionFactory = null;

	//***** Constructors *****
	/**
	 * This version of the constructor will create a ManagedConnectionMetaData
	 * object .
	 * <b>Method Parameters</b>
	 * <ul>
	 * <li>@param mcf - The factory that manages this managed connection.
	 * </ul>
	 */
	public AWDManagedConnection_Base(final AWDManagedConnectionFactory_Base mcf) {
		super();
		managedConnectionFactory = mcf;
		// The metadata is built once from the factory's metadata resource; mcf must be non-null or
		// construction fails here.
		metaData = new AWDManagedConnectionMetaData(mcf.getMetaDataResource());
	}

	/**
	 * @see javax.resource.spi.ManagedConnection#addConnectionEventListener
	 * (javax.resource.spi.ConnectionEventListener)
	 */
	public void addConnectionEventListener(final ConnectionEventListener listener) {
		if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS))
			{
			getLogger().log(new JCALogRecord(this, "ENTERING", new Object[] { listener }));
			}
		// Vector.add keeps duplicates, so a listener added twice gets each event twice until
		// removed twice.
		getListenersVector().add(listener);
		if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS))
			{
			getLogger().log(new JCALogRecord(this, "EXITING", new Object[] { listener }));
			}
	}

	public abstract boolean isConnected();

	/**
	 * @see javax.resource.spi.ManagedConnection#associateConnection(java.lang.Object)
	 */
	public void associateConnection(final Object connection) throws ResourceException {
		if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS))
			{
			getLogger().log(new JCALogRecord(this, "ENTERING", connection));
			}
		// The cast throws ClassCastException for any handle that is not an AWDConnection; the
		// handle is added to this connection's list before it is pointed back at this managed
		// connection.
		final AWDConnection awdConnection = (AWDConnection) connection;
		getConnectionsVector().add(awdConnection);
		awdConnection.associateConnection(this);
		if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS))
			{
			getLogger().log(new JCALogRecord(this, "EXITING", new Object[] { connection }));
			}
	}

	/**
	 * Returns a J2C conncetion.
	 * Since each connection is associated with a
	 * socket connection does not need to be closed until the
	 * application server tells us.
	 * <b>Method Parameters</b>
	 * <ul>
	 * <li>@param subject - The subject requesting access to the connection.
	 * <li>@param info - Additional info for this connection request.
	 * <li>@returns Object - The connection that will interact with the
	 * IP connection.
	 * <li>@throws ResourceException
	 * </ul>
	 * @see javax.resource.spi.ManagedConnection#getConnection
	 * (javax.security.auth.Subject, javax.resource.spi.ConnectionRequestInfo)
	 */
	public Object getConnection(final Subject subject, final ConnectionRequestInfo unused) throws ResourceException {
		if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS))
			{
			getLogger().log(new JCALogRecord(this, "ENTERING", new Object[] {
				subject,
				unused }));
			}

		final AWDConnection connModel = null;
		// Each call makes a new handle and records it, so getConnectionCount grows by one per call
		// until removeConnection or cleanup.
		final AWDConnection connection = new AWDConnection(this, managedConnectionFactory.getMetaDataResource());
		getConnectionsVector().add(connection);
		if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS))
			{
			getLogger().log(new JCALogRecord(this, "EXITING", new Object[] {
				subject,
				unused }, connection));
			}
		return connection;
	}

	/**
	 * @see javax.resource.spi.ManagedConnection#getConnectionCount()
	 */
	public int getConnectionCount() {
		if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS))
			{
			getLogger().log(new JCALogRecord(this, "ENTERING"));
			}
		// The count is the number of handles currently recorded, e.g. two getConnection calls and
		// one removeConnection give 1.
		int result = getConnectionsVector().size();
		if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS))
			{
			getLogger().log(new JCALogRecord(this, "EXITING", new Integer(result)));
			}
		return result;
	}

	/**
	 * @see javax.resource.spi.ManagedConnection#getLocalTransaction()
	 */
	public LocalTransaction getLocalTransaction() throws ResourceException {
		if (isLoggable(LEVEL_NOTSUPPORTED_EXCEPTIONS))
			{
			getLogger().log(new JCALogRecord(this, EXCEPTION_NO_LOCAL_XA));
			}
		// The log entry is written before the throw, so it appears only when the not-supported
		// level is enabled.
		throw new NotSupportedException(EXCEPTION_NO_LOCAL_XA);
	}

	/**
	 * @see javax.resource.spi.ManagedConnection#getLogWriter()
	 */
	public PrintWriter getLogWriter() throws ResourceException {
		if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS))
			{
			getLogger().log(new JCALogRecord(this, "EXITING", printWriter));
			}
		return printWriter;
	}

	/**
	 * @see javax.resource.spi.ManagedConnection#getMetaData()
	 */
	public ManagedConnectionMetaData getMetaData() throws ResourceException {
		if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS))
			{
			getLogger().log(new JCALogRecord(this, "EXITING", metaData));
			}
		return metaData;
	}

	/**
	 * @see javax.resource.spi.ManagedConnection#getXAResource()
	 */
	public XAResource getXAResource() throws ResourceException {
		if (isLoggable(LEVEL_NOTSUPPORTED_EXCEPTIONS))
			{
			getLogger().log(new JCALogRecord(this, MESSAGE_XA_NOTSUPPORTED));
			}
		throw new NotSupportedException(MESSAGE_XA_NOTSUPPORTED);
	}

	/**
	 * Removes one of the registered connection listeners
	 * <b>Method Parameters</b>
	 * <ul>
	 * <li>@param listener - The listener to move from this managed connection
	 * </ul>
	 */
	public void removeConnectionEventListener(final ConnectionEventListener listener) {
		if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS))
			{
			getLogger().log(new JCALogRecord(this, "ENTERING", listener));
			}
		// Removes only the first matching entry; a listener added twice stays registered once.
		getListenersVector().remove(listener);
		if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS))
			{
			getLogger().log(new JCALogRecord(this, "EXITING", new Object[] { listener }));
			}
	}

	/**
	 * Determines if a connection listener is registered with this managed
	 * connection.
	 * <b>Method Parameters</b>
	 * <ul>
	 * <li>@param listener - The listener to look for.
	 * <li>@returns boolean - Was the listener found?
	 * </ul>
	 */
	public boolean listenerExists(final ConnectionEventListener listener) {
		if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS))
			{
			getLogger().log(new JCALogRecord(this, "ENTERING", listener));
			}
		boolean result = false;
		int counter = 0;
		result = getListenersVector().contains(listener);
		if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS))
			{
			getLogger().log(new JCALogRecord(this, "EXITING", new Object[] { listener }, new Boolean(result)));
			}
		return result;
	}

	/**
	 * Sends an event to all listeners of this managed connection that something
	 * has happened to this connection.
	 * The event parameter can indicate a variety of
	 * different states: Connection Closed, Local Transaction Complete, Error.
	 * <b>Method Parameters</b>
	 * <ul>
	 * <li>@param event - The event that happened on this managed connection.
	 * </ul>
	 */
	public void sendEvent(final ConnectionEvent event) {
		if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS))
			{
			getLogger().log(new JCALogRecord(this, "ENTERING", event));
			}
		// The live vector is passed on, so a listener that adds or removes listeners while an
		// event is delivered changes which later listeners are called.
		final Vector listeners = getListenersVector();
		// Only CONNECTION_CLOSED goes to connectionClosed; every other event id, including local
		// transaction events, is delivered as connectionErrorOccurred.
		if (event.getId() == ConnectionEvent.CONNECTION_CLOSED)
			{
			sendEventClosed(event, listeners);
			}
		else
			{
			sendEventError(event, listeners);
			}
		if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS))
			{
			getLogger().log(new JCALogRecord(this, "EXITING", new Object[] { event }));
			}
	}

	/**
	 * Sends the event to all listeners that a close connection has been called
	 * <b>Method Parameters</b>
	 * <ul>
	 * <li>@param event - The event that happened on this managed connection.
	 * <li>@param listeners - The listeners that will get the event.
	 * </ul>
	 */
	private final void sendEventClosed(final ConnectionEvent event, final Vector listeners) {
		if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS))
			{
			getLogger().log(new JCALogRecord(this, "ENTERING", new Object[] {
				event,
				listeners }));
			}
		// iterate through all listeners and fire an event
		for (int i = 0; i < listeners.size(); i++)
			{
			((ConnectionEventListener) listeners.get(i)).connectionClosed(event);
			}
		if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS))
			{
			getLogger().log(new JCALogRecord(this, "EXITING", new Object[] {
				event,
				listeners }));
			}
	}

	/**
	 * Sends the event to all listeners that an error has occurred
	 * <b>Method Parameters</b>
	 * <ul>
	 * <li>@param event - The event that happened on this managed connection.
	 * <li>@param listeners - The listeners that will get the event.
	 * </ul>
	 */
	private final void sendEventError(final ConnectionEvent event, final Vector listeners) {
		if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS))
			{
			getLogger().log(new JCALogRecord(this, "ENTERING", new Object[] {
				event,
				listeners }));
			}
		// iterate through all listeners and fire an event
		for (int i = 0; i < listeners.size(); i++)
			{
			((ConnectionEventListener) listeners.get(i)).connectionErrorOccurred(event);
			}
		if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS))
			{
			getLogger().log(new JCALogRecord(this, "EXITING", new Object[] {
				event,
				listeners }));
			}
	}

	/**
	 * Gets the vector of connection listeners
	 */
	private Vector getListenersVector() {
		if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS))
			{
			getLogger().log(new JCALogRecord(this, "ENTERING"));
			}
		// Lazy creation means callers never see a null vector; the check and creation are not
		// synchronized together.
		if (listeners == null)
			{
			listeners = new Vector();
			}
		if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS))
			{
			getLogger().log(new JCALogRecord(this, "EXITING", listeners));
			}
		return listeners;
	}

	/**
	 * Gets the vector of connections that point to this managed connection.
	 */
	protected Vector getConnectionsVector() {
		if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS))
			{
			getLogger().log(new JCALogRecord(this, "ENTERING"));
			}
		if (connections == null)
			{
			connections = new Vector();
			}
		if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS))
			{
			getLogger().log(new JCALogRecord(this, "EXITING", connections));
			}
		return connections;
	}

	/**
	 * Removes a connection from the connection vector
	 * <b>Method Parameters</b>
	 * <ul>
	 * <li>@param conn - The connection to remove.
	 * </ul>
	 */
	public void removeConnection(final Connection conn) {
		if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS))
			{
			getLogger().log(new JCALogRecord(this, "ENTERING", conn));
			}
		// Relies on equals of the handle; a handle not in the list is ignored.
		getConnectionsVector().remove(conn);
		if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS))
			{
			getLogger().log(new JCALogRecord(this, "EXITING", new Object[] { conn }));
			}
	}

	/**
	 * @see javax.resource.spi.ManagedConnection#setLogWriter(java.io.PrintWriter)
	 */
	public void setLogWriter(final PrintWriter out) throws ResourceException {
		if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS))
			{
			getLogger().log(new JCALogRecord(this, "ENTERING", out));
			}
		printWriter = out;
		if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS))
			{
			getLogger().log(new JCALogRecord(this, "EXITING", new Object[] { out }));
			}
	}

	/**
	 * Resets the connection once its returned to the connection pool.
	 * Will invalidate all connection handles that point to this managed
	 * managed connection.
	 * <b>Method Parameters</b>
	 * <ul>
	 * <li>@throws ResourceException
	 * </ul>
	 * @see javax.resource.spi.ManagedConnection#cleanup()
	 */
	public void cleanup() throws ResourceException {
		if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS))
			{
			getLogger().log(new JCALogRecord(this, "ENTERING"));
			}
		// Every handle is invalidated before the list is cleared, so no handle issued before
		// cleanup keeps working with this managed connection, and getConnectionCount returns 0
		// afterwards.
		final Vector connexns_vector = getConnectionsVector();
		for (int i = 0; i < connexns_vector.size(); i++)
			{
			((AWDConnection) connexns_vector.get(i)).invalidate();
			}
		connexns_vector.clear();
		if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS))
			{
			getLogger().log(new JCALogRecord(this, "EXITING"));
			}
	}

	/**
	 * Will abstract out the way the record is sent to the mainframe in the IP
	 * and Servlet implementations of this method.
	 * <b>Method Parameters</b>
	 * <ul>
	 * <li>@param inputRecord - The input data to send to the mainframe.
	 * <li>@returns AWDMappedRecord - The response from the mainframe.
	 * <li>@throws ResourceException
	 * <li>@throws Exception
	 * </ul>
	 */
	protected abstract AWDMappedRecord send(AWDMappedRecord inputRecord) throws ResourceException, Exception;

	/**
	 * Sends a message to the mainframe - used by the interaction to send a
	 * request to the host after the request has been built.
	 * <b>Method Parameters</b>
	 * <ul>
	 * <li>@param inputRecord - The record to send to the mainframe.
	 * <li>@returns Record - The response from the mainframe.
	 * <li>@throws ResourceException
	 * <li>@throws Exception
	 * </ul>
	 */
	public Record send(final Record inputRecord) throws ResourceException, Exception {
		// Non-AWDMappedRecord input fails with ClassCastException before any data is sent.
		return send((AWDMappedRecord) inputRecord);
	}

	/**
	 * Sets the factory that manages this managed connection.
	 * @param managedConnectionFactory The factory which created this connection
	 */
	protected void setManagedConnectionFactory(final AWDManagedConnectionFactory_Base managedConnectionFactory) {
		this.managedConnectionFactory = managedConnectionFactory;
	}

	protected AWDManagedConnectionFactory_Base getManagedConnectionFactory() {
		return managedConnectionFactory;
	}

	//*****ENCRYPTION AND DECRYPTION CONSTANTS USED TO ENCRYPT AND DECRYPT STRINGS*****
	//The array of crypt processors: 0 = Decryptor, 1 = Encryptor
	private static final Encryptor[] cryptProcessors = new Encryptor[2];

	//Used to index the decryptor
	protected static final byte INDEX_DECRYPT = 0;
	//Used to index the encryptor
	protected static final byte INDEX_ENCRYPT = 1;

	/**
	 * Instantiates the class-local array of crypt processors for this JVM, and returns
	 * a reference to the array.
	 */
	private static final Encryptor[] getCryptProcessors() {
		// Both processors are recreated when either slot is empty; the check is not synchronized,
		// so concurrent first calls may each build a pair.
		if (cryptProcessors[INDEX_ENCRYPT] == null || cryptProcessors[INDEX_DECRYPT] == null)
			{
			cryptProcessors[INDEX_ENCRYPT] = new Encryptor();
			cryptProcessors[INDEX_DECRYPT] = new Decryptor();
			}
		return cryptProcessors;
	}
	
	/**
	 * Encrypts or decrypts the string if the factory has encryption enabled,
	 * otherwise returns it unchanged.
	 * @param inString - The string to translate
	 * @param cryptIndex - The index of the processor in getCryptProcessors()
	 */
	protected final String processCrypt(final String inString, final byte cryptIndex) {
		// cryptIndex must be INDEX_DECRYPT (0) or INDEX_ENCRYPT (1); any other value throws
		// ArrayIndexOutOfBoundsException, but only when encryption is enabled.
		if (getManagedConnectionFactory().getEncrypt())
			{
			//Encrypt or decrypt the string
			final String base64Encrypted = getCryptProcessors()[cryptIndex].execute(inString);

			return base64Encrypted;
			}
		else
			{
			// With encryption off the input is returned as is, including null.
			return inString;
			}
	}
}
