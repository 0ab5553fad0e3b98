package com.milavik.awd.util;

import com.milavik.awd.util.whiteboard.wbDataset;

import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

/**
*
* <p>Logging class used to log data received from objects using the log class
*
* </p>
*
*/
public class remoteLogger implements iLogger, Runnable
{
	private class remoteSocket
	{
		public Socket m_socket;
		public ObjectOutputStream m_output;
	}

	private boolean go = true;
	private ArrayList m_logList = new ArrayList();
	private ServerSocket m_serverSocket = null;
	private int m_port = 0;
	private String m_IPAddress = null;

	public remoteLogger()
	{
		try
		{
			// Port 0 lets the system pick a free port, read back for clients through getPort.
			m_serverSocket = new ServerSocket(0);
			m_port = m_serverSocket.getLocalPort();
			m_IPAddress = NetHelpers.myIP();

			(new Thread(this)).start();
		}
		catch (Exception exc)
		{
			// If setup fails no listener thread starts and port 0 with an empty IP are reported.
			m_serverSocket = null;
			m_port = 0;
			m_IPAddress = "";
		}
	}

	/** Listens for socket connections indefinitely, until go is false. */
	public void run()
	{
		Socket socket = null;
		remoteSocket newSocket = null;

		try
		{
			while (go)
			{
				// Blocks until a client connects; an accept failure ends the loop and closes the
				// server socket.
				socket = m_serverSocket.accept();

				newSocket = new remoteSocket();

				newSocket.m_socket = socket;
				try
				{
					newSocket.m_output = new ObjectOutputStream(socket.getOutputStream());
				}
				catch (Exception exc)
				{
					// A client that drops while connecting is skipped; the loop keeps accepting.
					try
					{
						socket.close();
					}
					catch (Exception exc2)
					{
					}
					continue;
				}

				// Locked because log iterates and removes from the same list on other threads.
				synchronized (m_logList)
				{
					m_logList.add(newSocket);
				}
			}
		}
		catch (Exception exc)
		{
			go = false;
		}

		try
		{
			m_serverSocket.close();
		}
		catch (Exception exc2)
		{
		}
	}

	public int getPort()
	{
		return m_port;
	}

	public String getIP()
	{
		return m_IPAddress;
	}

	/** Sends the string message to all the clients connected to this logger. Unless
	 * go is false, in which case nothing is done.
	 */
	public void log(String message)
	{
		if (go)
		{
			synchronized (m_logList)
			{
				for (int i = 0; i < m_logList.size(); i++)
				{
					remoteSocket socket = (remoteSocket) m_logList.get(i);

					try
					{
						socket.m_output.writeObject(message);
						socket.m_output.reset();
					}
					catch (Exception exc)
					{
						//Most likely the client closed the socket already.
						//If so we no longer listen to it.  If that wasn't
						//the case that socket was broken anyway, so nobody is
						//listening to it.
						m_logList.remove(i);
						// Steps back after removal so the element shifted into slot i is not
						// skipped.
						i--;

						try
						{
							socket.m_output.close();
							socket.m_socket.close();
						}
						catch (Exception exc2)
						{
						}
					}
				}
			}
		}
	}

	//Do nothing.
	public void init(wbDataset params) throws awdError
	{
	}

	public void stop()
	{
		// Only prevents further sends; the accept loop stays blocked until the next connection or
		// error.
		go = false;
	}

	public String getName()
	{
		return "Remote Logger";
	}
}
