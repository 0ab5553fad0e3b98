package com.milavik.awd.jca;

import com.milavik.websrvxml.HTTPRequest;

import java.net.MalformedURLException;
import java.net.URL;

import javax.resource.ResourceException;

/**
 * Servlet J2C Connector Implementation Managed Connection
 */

public class AWDManagedConnection_Servlet extends AWDManagedConnection_XML {

	//Hints about the state of the current connection
	private boolean lastRequestSucceeded = true;
	/**
	 * Once set by destroy this flag is never cleared, so isConnected stays false for the rest of
	 * this object's life.
	 */
	private boolean isDestroyed = false;

	/**
	 * Constructor
	 * Callers of this method are responsible for catching exceptions and logging destruction of this object!
	 * @param factory - reference to the managing connection factory
	 */
	public AWDManagedConnection_Servlet(final AWDManagedConnectionFactory_Base factory) throws MalformedURLException {

		//Let the super class do its thang
		super(factory);

		if (isLoggable(LEVEL_GLOBAL_FACTORY_INIT))
			{
			getLogger().log(new JCALogRecord(this, "ENTERING"));
			}
		// A malformed factory URL makes the constructor throw MalformedURLException, so no servlet
		// managed connection exists with a URL that cannot be parsed.
		validateURL(factory);
		if (isLoggable(LEVEL_GLOBAL_FACTORY_INIT))
			{
			getLogger().log(new JCALogRecord(this, "EXITING"));
			}
	}

	/**
	 * Try to create a URL from the factory's setting; throws if it is malformed.
	 */
	private void validateURL(final AWDManagedConnectionFactory_Base factory) throws MalformedURLException {
		final URL testURL = new URL(((AWDManagedConnectionFactory_Servlet) factory).getURL());
	}

	/**
	 * Send the request to the mainframe and return the response.
	 * Returns a string representetion of the servlet responce (unparsed)
	 * @param inputXML - A stringified XML data object
	 */
	protected String sendRequest(final String inputXML) throws ResourceException, Exception {

		if (isLoggable(LEVEL_MILEMARKERS_WITHDATA))
			{
			getLogger().log(new JCALogRecord(this, "ENTERING", new Object[] { inputXML }));
			}
		else
			if (isLoggable(LEVEL_MILEMARKERS_NODATA))
				{
				getLogger().log(new JCALogRecord(this, "ENTERING"));
				}

		String sResponse = null;

		//The httpRequestObject to send to the host
		if (isConnected())
			{
			HTTPRequest request = new HTTPRequest(getManagedConnectionFactory_Typed().getURL());
			sResponse = request.sendRequest(inputXML);
			// Reached only after sendRequest returns; if the HTTP request throws, the flag keeps
			// its old value.
			lastRequestSucceeded = true;
			}
		else
			{
			// Once set false, isConnected returns false, so every later sendRequest also fails
			// until the flag is set true again.
			lastRequestSucceeded = false;
			throw new ResourceException("The adapter could not connect to the remote EIS.");
			}

		if (isLoggable(LEVEL_MILEMARKERS_WITHDATA))
			{
			getLogger().log(new JCALogRecord(this, "EXITING", new Object[] { inputXML }, sResponse));
			}
		else
			if (isLoggable(LEVEL_MILEMARKERS_NODATA))
				{
				getLogger().log(new JCALogRecord(this, "EXITING"));
				}

		return sResponse;
	}

	/**
	 * Returns the managed connection factory for this managed connection,
	 * properly cast as an AWDManagedConnectionFactory_Servlet.
	 */
	private AWDManagedConnectionFactory_Servlet getManagedConnectionFactory_Typed() {
		return (AWDManagedConnectionFactory_Servlet) getManagedConnectionFactory();
	}

	/**
	 * Sets isDestroyed to true, cleans-up all connections to this MC.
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
		cleanup();
		// Set after cleanup, so handles are already invalidated when isConnected begins to report
		// false.
		isDestroyed = true;
		if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS))
			{
			getLogger().log(new JCALogRecord(this, "EXITING"));
			}
	}

	/**
	 * Whether the managed connection is usable: not destroyed, with a valid
	 * URL and a successful last request.
	 */
	public boolean isConnected() {
		if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS))
			{
			getLogger().log(new JCALogRecord(this, "ENTERING"));
			}
		boolean result = false;

		//The URL set in the ManagedConnectionFactory
		final String sHostURL = getManagedConnectionFactory_Typed().getURL();
		// All three must hold: not destroyed, a valid URL string, and a last request that did not
		// fail the connection check.
		result = !isDestroyed && stringIsValid(sHostURL) && lastRequestSucceeded;
		if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS))
			{
			getLogger().log(new JCALogRecord(this, "EXITING", new Object[] {
				sHostURL,
				new Boolean(lastRequestSucceeded) }, new Boolean(result)));
			}
		return result;
	}
}
