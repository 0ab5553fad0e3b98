package com.milavik.awd.aft;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

/**
 --> Summary: Class handles the server IP sockets. It creates a listening
 --> socket and then waits for connections. It accepts one connection at
 --> a time.
 --> <br>Package: com.milavik.awd.aft
 *
 */
public class IPServerService extends IPService 
{
	private ServerSocket m_serverSocket = null;
	private volatile boolean m_continueToWait;

	/**
	 Constructor - This constructor will wait on the default
	 port of 2000.
	 */
	public IPServerService() throws IPException
	{
		this(2000, 1); 		// default waiting port
	}

	/**
	 Constructor - creates the listening socket on the given
	 local port with the given backlog
	 */
	public IPServerService(int port, int backlog) throws IPException
	{
		try
		{
			m_serverSocket = new ServerSocket(port, backlog);
			setTimeOut(0);		// default is don't timeout
		} 
		catch (IOException ioe)
		{
			throw new IPException( "Unable to create IP socket and bind to port " + port, ioe.toString());
		}
		
		// Only reached if the bind succeeded, so the server socket is never null here.
		m_localIPAddress = m_serverSocket.getInetAddress().getHostAddress();
		m_localIPPort    = m_serverSocket.getLocalPort();
	}
	
	/**
	   Constructor - sets already created server socket
	*/
	public IPServerService(ServerSocket serverSocket) throws IPException
	{
		m_serverSocket = serverSocket;
		// A zero timeout makes accept block with no limit until a client connects.
		setTimeOut(0); // default is don't timeout

		m_localIPAddress = m_serverSocket.getInetAddress().getHostAddress();
		m_localIPPort = m_serverSocket.getLocalPort();
	}

	/**
	 wait for connections
	 */
	public void waitForConnection() throws IPException 
	{
		// connect socket
		m_continueToWait = true;

		try
		{
			while (m_continueToWait)
			{
				// Accept blocks until a client arrives, so clearing the flag from another thread
				// only takes effect after the next accept returns or times out.
				m_clientConnection = m_serverSocket.accept();
				if (m_clientConnection != null)
				{
					m_continueToWait = false;
				}
			}
			
			// Get input and output streams
			m_outputStream = new DataOutputStream( new BufferedOutputStream( m_clientConnection.getOutputStream()));
			// Flushing straight after wrapping sends nothing yet, since the buffer is still empty
			// at this point.
			m_outputStream.flush();
			m_inputStream  = new DataInputStream( new BufferedInputStream( m_clientConnection.getInputStream()));
		} 
		catch (IOException ioe)
		{
			// An accept timeout set through setTimeOut also ends up here, so callers lose the loop
			// and must call waitForConnection again to keep listening.
			throw new IPException( "accepting connections has ended ", ioe.toString());
		} 
	}

	/**
	 close client connection
	 */
	public void close() throws IPException 
	{
		try
		{
			// close client connection
			m_clientConnection.close();
		}
		catch (IOException ioe)
		{
			throw new IPException( "Unable to close connection", ioe.toString());
		}
	}

	/**
	 get server socket
	 */
	public ServerSocket getServerSocket()
	{
		return m_serverSocket;
	}
	  
	/**
	 get client connection socket
	*/
	public Socket getConnection()
	{
		return m_clientConnection;
	}

	/**
	 set socket timeout for accepting connections
	 */
	public void setTimeOut(int timeOut) throws IPException 
	{
		try
		{
			m_serverSocket.setSoTimeout(timeOut);
		}
		catch (SocketException se)
		{
			// A timeout of zero means wait forever; a negative value makes the socket call fail
			// and lands here.
			throw new IPException( "Unable to set socket timeout to " + timeOut, se.toString());
		}
		// Note that a timeout will throw an IOException if it occurs
		// Need to be sure to catch InterruptedIOException to determine is
		// a timeout has occured
	}

	/**
	 set flag to stop waiting for connections
	 */
	public void stopWaiting() 
	{
		m_continueToWait = false;
	}

}
