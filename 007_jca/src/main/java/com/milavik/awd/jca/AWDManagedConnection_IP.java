package com.milavik.awd.jca;

import com.milavik.awd.jca.io.SocketTool;

import javax.resource.ResourceException;

/**
 * IP J2C Connector Implementation Managed Connection
 */

public class AWDManagedConnection_IP extends AWDManagedConnection_XML {

	//Name of the managed connection impl
	private static final String NAME_MANAGED_CONNECTION = "com.milavik.awd.jca.AWDManagedConnection_IP";

	/**
	 * Responsible for the IP connection to the mainframe
	 */
	private SocketTool socketTool = null;

	/**
	 * Constructor
	 */
	public AWDManagedConnection_IP(final AWDManagedConnectionFactory_Base factory) {

		//Let the superclas do its thing
		super(factory);

		if (isLoggable(LEVEL_GLOBAL_FACTORY_INIT))
			{
			getLogger().log(new JCALogRecord(this, "ENTERING", new Object[] { factory }));
			}

		if (isLoggable(LEVEL_GLOBAL_FACTORY_INIT))
			{
			getLogger().log(new JCALogRecord(this, "EXITING", new Object[] { factory }));
			}
	}

	/**
	 * The name of this managed connection class.
	 * <b>Method Parameters</b>
	 * <ul>
	 * <li>@returns String = The name of this managed connection impl.
	 * </ul>
	 */
	protected String getManagedConnectionName() {
		return NAME_MANAGED_CONNECTION;
	}

	/**
	 * Closes the IP Connection.
	 * <b>Method Parameters</b>
	 * <ul>
	 * <li>@throws ResourceException
	 * </ul>
	 */
	public void destroy() throws ResourceException {
		if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS))
			{
			getLogger().log(new JCALogRecord(this, "ENTERING"));
			}
		// Handles are invalidated before the socket is closed, so no handle can send over a socket
		// being torn down.
		cleanup();
		getSocketTool().destroySocket();
		if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS))
			{
			getLogger().log(new JCALogRecord(this, "EXITING"));
			}
	}

	/**
	 * The socket tool for this socket connection
	 */
	private SocketTool getSocketTool() {
		if (socketTool == null)
			{
			// Created on first use, so the socket tool is tied to the factory in place at that
			// moment; the cast requires an AWDManagedConnectionFactory_IP.
			socketTool = new SocketTool(getManagedConnectionFactory_Typed());
			}
		return socketTool;
	}

	/**
	 * Whether the socket tool of this managed connection is connected.
	 */
	public boolean isConnected() {
		return getSocketTool().isConnected();
	}

	/**
	 * Send the request to the mainframe and return the response.
	 * <b>Method Parameters</b>
	 * <ul>
	 * <li>@param inputXML - The XML request to send to the mainframe.
	 * <li>@returns String - The response from the mainframe in xml format.
	 * <li>@throws ResourceException
	 * <li>@throws Exception
	 * </ul>
	 */
	protected String sendRequest(final String inputXML) throws ResourceException, Exception {

		if (isLoggable(LEVEL_MILEMARKERS_WITHDATA))
			{
			getLogger().log(new JCALogRecord(this, "ENTERING", inputXML));
			}
		else
			if (isLoggable(LEVEL_MILEMARKERS_NODATA))
				{
				getLogger().log(new JCALogRecord(this, "ENTERING"));
				}

		String result = null;
		byte[] resultBytes = null;

		// The connection state is checked before each send; a disconnected socket gives
		// ResourceException and nothing is written.
		if (isConnected())
			{
			// getBytes and new String use the platform default charset, so both ends must agree on
			// it for non-ASCII XML.
			getSocketTool().sendBytes(inputXML.getBytes());
			resultBytes = getSocketTool().recieveBytes();
			result = new String(resultBytes);
			}
		else
			{
			throw new ResourceException("The adapter could not connect to the remote EIS.");
			}

		if (isLoggable(LEVEL_MILEMARKERS_WITHDATA))
			{
			getLogger().log(new JCALogRecord(this, "EXITING", new Object[] { inputXML }, result));
			}
		else
			if (isLoggable(LEVEL_MILEMARKERS_NODATA))
				{
				getLogger().log(new JCALogRecord(this, "EXITING"));
				}

		return result;
	}

	/**
	 * Returns the managed connection factory for this managed connection,
	 * properly cast as an AWDManagedConnectionFactory_IP.
	 */
	private AWDManagedConnectionFactory_IP getManagedConnectionFactory_Typed() {
		return (AWDManagedConnectionFactory_IP) super.getManagedConnectionFactory();
	}
}
