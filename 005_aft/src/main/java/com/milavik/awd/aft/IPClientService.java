package com.milavik.awd.aft;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Implements a IPClientService class for use with data streams that a client sends 
*			to a server.
*/
public class IPClientService extends IPService 
	{
	/**
	 * Creates no socket; setupSocket must run before the streams or connection are used.
	 */
	public IPClientService()
		throws IPException
		{		
		}

	/**
	 * IPClientService constructor which initializes the network specific object
	 * and client socket connection
	 */
	public IPClientService(String hostName, int currentIPPort)
		throws IPException 
		{
		try 
			{
			setupSocket(hostName, currentIPPort);
			}
		catch (IOException e) 
			{
			throw new IPException (
				"Unable to establish connection", e.toString() );
			}
		}
	
	/**
	 * Setup the socket connection
	 *
	 * @param String hostName the host name or the IP address to open a socket to
	 * @param int currentIPPort the port to open a socket to
	 * @return nothing
	 * @exception  IOException Throws a IOException if setup fails
	 */
	protected void setupSocket(String hostName, int currentIPPort) throws IOException 
		{
		try
			{
			m_clientConnection = new Socket(hostName, currentIPPort);			
			// Keep-alive lets a dead peer be detected on long idle connections.
			m_clientConnection.setKeepAlive( true );
			m_localIPAddress = m_clientConnection.getLocalAddress().getHostAddress();
			// getPort is the remote server port, not the local one.
			m_localIPPort = m_clientConnection.getPort();
			m_inputStream = new DataInputStream( new BufferedInputStream(
					m_clientConnection.getInputStream()) );
			// The output is buffered, so writes reach the server only after a flush.
			m_outputStream = new DataOutputStream (new BufferedOutputStream(
					m_clientConnection.getOutputStream()) );
			m_outputStream.flush();
			}
			catch( IOException e )
				{
				throw e;	
				}
		}

	/**
	 * Close the socket connection
	 *
	 */
	public void close() throws IPException 			 
		{
		try
			{
			// Input is shut down before close; any failure from either is reported as IPException.
			m_clientConnection.shutdownInput();
			m_clientConnection.close();
			}
		catch( IOException e ) 
			{
			throw new IPException (
				"Unable to close connection", e.toString());
			}			    
		return;	
		}
		
	/**
	 * Sets up accessor to the socket connection for this particular transaction.
	 *
	 * @return java.net.Socket socket this is the socket the service will listen on
	 */
	public Socket getConnection() 
		{
		return m_clientConnection;
		}

	/** 
	 * Get the local address that the socket is talking from
	 *
	 * @return string the ip address that the socket connection is using
	 */	
	public String getLocalIPAddress()
		{
		return m_localIPAddress;
		}    
	}
