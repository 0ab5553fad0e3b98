package com.milavik.awd.jca.io;

import com.milavik.awd.jca.AWDManagedConnectionFactory_IP;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Sends and receives length-prefixed byte messages over a single Socket to the
 * host and port given by the managed connection factory.
 */
public class SocketTool extends com.milavik.awd.jca.Loggable
{
  private boolean destroyed = false;
	private java.net.Socket socket = null;
  AWDManagedConnectionFactory_IP managedConnectionFactory = null;

  /**Create a new instance of <code>SocketTool</code>.*/
  public SocketTool(AWDManagedConnectionFactory_IP mgdConnFactory)
  {
	  super();
    managedConnectionFactory = mgdConnFactory;
  }

  private AWDManagedConnectionFactory_IP getManagedConnectionFactory_Typed()
  {
    return managedConnectionFactory;
  }

	private java.net.Socket getSocket()
	{
    if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS))
    {
      getLogger().log(
        new JCALogRecord(this, LOG_MSG_ENTER));
    }
    
		try
		{
			// If the socket has never been created try to create it
			if (socket == null && (isDestroyed() == false))
			{
				socket = getSocket(
						getManagedConnectionFactory_Typed().getIPAddress(),
						getManagedConnectionFactory_Typed().getPort().intValue());
			}
		}
		catch (Exception e)
		{
			// If there was a problem with retrieving the socket then null it
			socket = null;
      if (isLoggable(LEVEL_CRITICAL_EXCEPTIONS_ONLY))
      {
        getLogger().log(new JCALogRecord(this, e));
      }
		}

    if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS))
    {
      getLogger().log(
        new JCALogRecord(this, LOG_MSG_EXIT, socket));
    }
    
		return socket;
	}
  
  private boolean isDestroyed()
  {
    boolean result = destroyed;
    
    if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS))
    {
      getLogger().log(
        new JCALogRecord(this, LOG_MSG_EXIT, result));
    }
    
    return result;
  }

	private java.net.Socket getSocket(String host, int port)
		throws java.net.UnknownHostException, java.io.IOException
	{
		java.net.InetAddress iasocket = null;
		java.net.Socket socket = null;

    if (isLoggable(LEVEL_MILEMARKERS_WITHDATA))
    {
      getLogger().log(
        new JCALogRecord(this, LOG_MSG_ENTER, new Object[]{host, new Integer(port)}));
    }
    else if (isLoggable(LEVEL_MILEMARKERS_NODATA))
    {
      getLogger().log(
        new JCALogRecord(this, LOG_MSG_ENTER));
    }
    
		iasocket = java.net.InetAddress.getByName(host);
		socket = new java.net.Socket(iasocket, port);
		// A timeout of 0 means reads block indefinitely until data or end of stream arrives.
		socket.setSoTimeout(0);

    if (isLoggable(LEVEL_MILEMARKERS_WITHDATA))
    {
      getLogger().log(
        new JCALogRecord(this,
          LOG_MSG_EXIT, new Object[]{host, new Integer(port)}, socket));
    }
    else if (isLoggable(LEVEL_MILEMARKERS_NODATA))
    {
    }

		return socket;
	}

	/**Access the socket and read the bytes of one message from the
   * stream.
	 * @return An array of bytes from the socket input stream.*/
	public byte[] recieveBytes()
    throws java.io.IOException, java.lang.NullPointerException
	{
    if (isLoggable(LEVEL_MILEMARKERS_NODATA))
    {
      getLogger().log(
        new JCALogRecord(this, LOG_MSG_ENTER));
    }
    
    // getSocket returns null after destroySocket or a failed connect, and the next line then
    // throws NullPointerException, as the throws clause declares.
    java.net.Socket socket = getSocket();
    DataInputStream is = new DataInputStream(socket.getInputStream());
    byte[] output;
    
    output = receiveBytes(is);

    if (isLoggable(LEVEL_MILEMARKERS_WITHDATA))
    {
      getLogger().log(
        new JCALogRecord(this, LOG_MSG_EXIT, output));
    }
    else if (isLoggable(LEVEL_MILEMARKERS_NODATA))
    {
      getLogger().log(
        new JCALogRecord(this, LOG_MSG_EXIT));
    }
    
		return output;
	}

	protected byte[] receiveBytes(DataInputStream is) throws IOException
	{
    if (isLoggable(LEVEL_MILEMARKERS_WITHDATA))
    {
      getLogger().log(
        new JCALogRecord(this, LOG_MSG_ENTER, new Object[]{is}));
    }
    else if (isLoggable(LEVEL_MILEMARKERS_NODATA))
    {
      getLogger().log(
        new JCALogRecord(this, LOG_MSG_ENTER));
    }
    
		// Each frame has a three-int header: the first and third ints are read and discarded, and
		// the middle int is the payload length. sendBytes writes 1, length, 0, so a 5-byte payload
		// travels as 12 header bytes plus 5.
		is.readInt();
		int iDataLen = readReponseLength(is);
		is.readInt();
		// A negative length is rejected. A length of 0 yields an empty array.
		if (iDataLen < 0)
		{
			throw new IOException("Invalid message length: " + iDataLen);
		}
		byte[] buffer = readMessage(is, iDataLen);

    if (isLoggable(LEVEL_MILEMARKERS_WITHDATA))
    {
      getLogger().log(
        new JCALogRecord(this, LOG_MSG_EXIT, new Object[]{is}, buffer.length));
    }
    else if (isLoggable(LEVEL_MILEMARKERS_NODATA))
    {
      getLogger().log(
        new JCALogRecord(this, LOG_MSG_EXIT));
    }
    
		return buffer;
	}

	/**
	 * This length read is separated so subclasses can read the length differently; the header ints
	 * around it are still consumed by receiveBytes.
	 */
	protected int readReponseLength(DataInputStream is) throws IOException
	{
		return is.readInt();
	}

	/**Reads exactly <code>length</code> bytes, growing the buffer only as data arrives.*/
	private static byte[] readMessage(DataInputStream is, int length) throws IOException
	{
		// The initial capacity is capped at 8192, so memory grows only as bytes actually arrive
		// rather than being sized from the claimed length. A stream that ends before length bytes
		// throws EOFException.
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
		byte[] chunk = new byte[8192];
		int remaining = length;
		while (remaining > 0)
		{
			// read may return fewer bytes than requested, so the loop continues until exactly
			// length bytes have been copied.
			int read = is.read(chunk, 0, Math.min(remaining, chunk.length));
			if (read < 0)
			{
				throw new EOFException();
			}
			out.write(chunk, 0, read);
			remaining -= read;
		}
		return out.toByteArray();
	}

	/**The method handles the transmission of byte[] arrays to the EIS.
	 * @param requestBuffer A byte[] array to send to the EIS.  This data is not converted from Unicode to EBCDIC.
	 * @exception java.io.IOException Thrown if there was a problem accessing the socket.*/
	public void sendBytes(byte[] requestBuffer)
    throws java.io.IOException, java.lang.NullPointerException
	{
    if (isLoggable(LEVEL_MILEMARKERS_WITHDATA))
    {
      getLogger().log(
        new JCALogRecord(this, LOG_MSG_ENTER, requestBuffer));
    }
    else if (isLoggable(LEVEL_MILEMARKERS_NODATA))
    {
      getLogger().log(
        new JCALogRecord(this, LOG_MSG_ENTER));
    }
    
    OutputStream outS = getSocket().getOutputStream();
    
		sendBytes(requestBuffer, outS);
    
    if (isLoggable(LEVEL_MILEMARKERS_WITHDATA))
    {
      getLogger().log(
        new JCALogRecord(this, LOG_MSG_EXIT, new Object[]{new Integer(requestBuffer.length)}));
    }
    else if (isLoggable(LEVEL_MILEMARKERS_NODATA))
    {
      getLogger().log(
        new JCALogRecord(this, LOG_MSG_EXIT));
    }
    
	}
	
	protected void sendBytes(byte[] requestBuffer, OutputStream os) throws IOException
	{
    if (isLoggable(LEVEL_MILEMARKERS_WITHDATA))
    {
      getLogger().log(
        new JCALogRecord(this, LOG_MSG_ENTER, new Object[]{requestBuffer, os}));
    }
    else if (isLoggable(LEVEL_MILEMARKERS_NODATA))
    {
      getLogger().log(
        new JCALogRecord(this, LOG_MSG_ENTER));
    }
    
		// The bytes are written to the current socket's own stream. The os argument is used only
		// in the log records.
		DataOutputStream is = new DataOutputStream(getSocket().getOutputStream());
    
		is.writeInt(1);
		is.writeInt(requestBuffer.length);
		is.writeInt(0);
		is.write(requestBuffer, 0, requestBuffer.length);
		is.flush();
		
    if (isLoggable(LEVEL_MILEMARKERS_WITHDATA))
    {
      getLogger().log(
        new JCALogRecord(this, LOG_MSG_EXIT, new Object[]{requestBuffer, os}));
    }
    else if (isLoggable(LEVEL_MILEMARKERS_NODATA))
    {
      getLogger().log(
        new JCALogRecord(this, LOG_MSG_EXIT));
    }
    
	}

	/** Closes the socket and prevents it from being created again.*/
	public void destroySocket()
  {
    // Mark as destroyed so getSocket() won't create the socket again
    destroyed = true;
    
    if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS))
    {
      getLogger().log(
        new JCALogRecord(this, LOG_MSG_ENTER));
    }
    
    // Close the connection
		try
		{
			if (socket != null)
			{
        if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS))
        {
          getLogger().log(
            new JCALogRecord(this, LOG_MSG_SOCKET));
        }
        
				socket.close();
				// The reference is cleared only after a successful close. If close throws, the
				// closed socket stays referenced.
				socket = null;
			}
		}
		catch (java.io.IOException e)
		{
      if (isLoggable(LEVEL_CRITICAL_EXCEPTIONS_ONLY))
      {
        getLogger().log(new JCALogRecord(this, e));
      }
		}

    if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS))
    {
      getLogger().log(
        new JCALogRecord(this, LOG_MSG_EXIT));
    }
  }

	/**
	 * Returns a value indicating whether this socket is connected to a server.
	 * Tests the connected state of the underlying socket.
	 * @return true if the socket is connected, false otherwise.
	 */
	public boolean isConnected()
	{
    if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS))
    {
      getLogger().log(
        new JCALogRecord(this, LOG_MSG_ENTER));
    }
    
        boolean connected = false;
        
		// Calling this can open the socket as a side effect when it has not been created yet and
		// destroySocket has not been called.
		java.net.Socket socket = getSocket();
		if (socket != null)
		{
			connected = socket.isConnected();
		}
    
    if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS))
    {
      getLogger().log(
        new JCALogRecord(this, LOG_MSG_EXIT, new Boolean(connected)));
    }
    
        return connected;
	}
}
