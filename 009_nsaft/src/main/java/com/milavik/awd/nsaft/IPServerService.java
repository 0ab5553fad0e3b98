package com.milavik.awd.nsaft;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

/** 
 * IPServerService
 *  Superclass that supports server services.
 *
 */


public class IPServerService extends IPService
{
	private ServerSocket m_serverSocket;
	private Socket m_clientConnection;
	/**
	 * Cleared by stopWaiting from another thread; volatile so that change is seen, though it has
	 * no effect on an accept() already blocking.
	 */
	private volatile boolean m_fContinueToWait;

	public IPServerService() throws IPException
    {
		// Listens on port 2000 with a backlog of one client.
		this(2000, 1);
	}

	public IPServerService(int iPort, int iMaxClientsToAllow) throws IPException
    {
		// * @param iPort the port to listen on
		//   * @param iMaxClientsToAllow maximum number of clients 

		super();

		try
		{
			// The second argument is the listen backlog, not a limit on clients that have already
			// connected.
			m_serverSocket = new ServerSocket(iPort, iMaxClientsToAllow);

			// No timeout while waiting for connections.
			setTimeOut(0);
		}
		catch (IOException exception)
		{
			throw new IPException("Unable to create IP socket and bind to port "
				+ iPort, exception.toString());
		}
		m_strLocalIPAddress = m_serverSocket.getInetAddress().getHostAddress();
		m_iLocalIPPort = m_serverSocket.getLocalPort();
	}

	public IPServerService(ServerSocket serverSocket) throws IPException {
		super();
		m_serverSocket = serverSocket;

		setTimeOut(0);

		m_strLocalIPAddress = m_serverSocket.getInetAddress().getHostAddress();
		m_iLocalIPPort = m_serverSocket.getLocalPort();
	}

	public void waitForConnection() throws IPException 
    {
		 m_fContinueToWait = true;

		 try 
		 {
			 // Stay in this loop until we are told to wait no longer.
			 // m_fContinueToWait is set to false in stopWaiting().
			 while (m_fContinueToWait) 
			 {
				 // Wait for a connection for the timeout period.
				 m_clientConnection = m_serverSocket.accept();
				 // accept() never returns null, so the loop always ends after the first
				 // connection.
				 if (m_clientConnection != null) {
					 m_fContinueToWait = false;
				 }
			 }

			// The output stream is created and flushed before the input stream, the same order
			// used on the client side.
			m_outputStream = new DataOutputStream(
				new BufferedOutputStream(m_clientConnection.getOutputStream()));
			m_outputStream.flush();
		
			m_inputStream = new DataInputStream(
				new BufferedInputStream(m_clientConnection.getInputStream()));
		}
		catch (IOException exception) 
		{
			throw new IPException("accepting connections has ended ", 
				exception.toString());
		}
	}

	public void close() throws IPException
    {
		try 
		{
			// Closes only the accepted connection; the server socket stays open for
			// waitForConnection to use again.
			m_clientConnection.close();
		} 
		catch (IOException exception) 
		{
			throw new IPException("Unable to close connection", 
				exception.toString());
		}
	}

	public ServerSocket getServerSocket() 
	{
		return m_serverSocket;
	}

	public Socket getConnection()
	{
		return m_clientConnection;
	}
	
	public void setTimeOut(int iTimeOut) throws IPException 
    {
		try
        {
			m_serverSocket.setSoTimeout(iTimeOut);
		}
		catch(SocketException exception)
		{
			throw new IPException("Unable to set socket timeout to " + iTimeOut,
									exception.toString());
		}	
	}

	public void stopWaiting()
	{
		m_fContinueToWait = false;
	}

}
