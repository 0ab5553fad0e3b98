package com.milavik.awd.aft;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 --> Summary: Class that handles basic IP socket I/O. It can send and receive
 --> data by streams and readers/writers
 --> <br>Package: com.milavik.awd.aft
 *
 */
public class IPService 
{
	public Socket m_clientConnection = null;
	public DataOutputStream m_outputStream;
	public DataInputStream  m_inputStream;
	public String  m_localIPAddress;
	public int     m_localIPPort;
	public boolean m_tracing = false;

	public IPService() 
	{
		super();
	}

	public DataOutputStream getOutputStream() 
	{
		return m_outputStream;
	}

	public DataInputStream getInputStream() 
	{
		return m_inputStream;
	}

	/**
	   get ip address from the server socket
	*/
	public String getAddress()
	{
		return m_localIPAddress;
	}

	/**
	   get ip port from the server socket
	*/
	public int getPort()
	{
		return m_localIPPort;
	}


	public void flushOutput() throws IPException
	{
		try
		{
			m_outputStream.flush();
		}
		catch (IOException ioe)
		{
			throw new IPException( "Error flushing output", ioe.toString());
		}
	}
	
	/**
	   send data length
	*/
	public void sendDataLength(int len) throws IPException 
	{
		try
		{
			// process the request
			m_outputStream.writeInt(len);
	
		}
		catch (IOException ioe)
		{
			throw new IPException( "Error on sending data length", ioe.toString());
		}
	}

	/**
	   send data as string, preceded by its length
	*/
	public synchronized void sendData(String jsonString) throws IPException 
	{
		try
		{
			// The length sent is the character count, and writeBytes keeps only the low byte of
			// each character, so both sides agree only on single-byte text.
			trace("Sending data length " + jsonString.length());
			// send the jsonString length	
			sendDataLength(jsonString.length());

			trace("Writing data " + jsonString);
			// send the jsonString	
			m_outputStream.writeBytes(jsonString);
	
			// need a flush 
			trace("Flushing output");
			m_outputStream.flush();
		}
		catch (IOException ioe)
		{
			throw new IPException( "Error on sending data", ioe.toString());
		}
	}
	
	/**
	   send data byte[]
	*/
	public synchronized void sendData(int len, byte[] data) throws IPException 
	{
		try
		{
			trace("Writing data " + data);
			// send bytes	
			m_outputStream.write(data, 0, len);
	
			// need a flush 
			trace("Flushing output");
			m_outputStream.flush();
		}
		catch (IOException ioe)
		{
			throw new IPException( "Error on sending data", ioe.toString());
		}
	}
	
	/**
	   send data byte[] but check for new protocol to
	   see if you want to send the length
	*/
	public synchronized void sendData(int len, byte[] data, boolean useProtocol) throws IPException 
	{
		try
		{
			if (useProtocol)
			{
				// This line prints the length on every call whether tracing is on or not.
				System.out.println("Sending data length " + len);
				sendDataLength(len);
			}
			trace("Writing data " + data);
			// send bytes	
			m_outputStream.write(data, 0, len);
	
			// need a flush 
			trace("Flushing output");
			m_outputStream.flush();
		}
		catch (IOException ioe)
		{
			throw new IPException( "Error on sending data", ioe.toString());
		}
	}
	
	/**
	   send data but use no protocol (NOTE: Only supports strings)
	*/
	public synchronized void sendData(int len, String data) throws IPException 
	{
		try
		{
			trace("Writing data " + data);
			// send bytes	
			m_outputStream.writeBytes(data);
	
			// need a flush 
			trace("Flushing output");
			m_outputStream.flush();
		}
		catch (IOException ioe)
		{
			throw new IPException( "Error on sending data", ioe.toString());
		}
	}
	
	/**
	   receive data string
	*/
	public synchronized String receiveData() throws IPException 
	{
		// create the byte array from which you will read data
		byte[] data = null;
		
		try
		{
			// Every framed message starts with a four-byte big-endian length written by writeInt
			// on the other side.
			int expectedBytes = m_inputStream.readInt();
			trace("Bytes being returned " + expectedBytes);
			// A zero length skips readBytes and yields an empty string.
			if (expectedBytes == 0)
				data = new byte[expectedBytes];
			else
			{
				// blocks until the expectedBytes have been read
				data = readBytes(expectedBytes);
				trace("read fully " + data.length);
			}
	
		}
		catch (IOException ioe)
		{
			throw new IPException( "Error on receiving data", ioe.toString());
		}
		// The bytes are decoded with the platform default charset.
		return (new String(data));
	}
	
	/**
	   receive data byte[]
	*/
	synchronized public byte[] receiveDataBytes() throws IPException 
	{
		// create the byte array from which you will read data
		byte[] data = null;
		
		try
		{
			int expectedBytes = m_inputStream.readInt();
			trace("Bytes being returned " + expectedBytes);
			// blocks until the expectedBytes have been read
			data = readBytes(expectedBytes);
			trace("read fully " + data.length);
	
		}
		catch (IOException ioe)
		{
			throw new IPException( "Error on receiving data", ioe.toString());
		}
		return data;
	}
	
	/**
	   receive data byte[]
	*/
	synchronized public byte[] receiveData(int len) throws IPException 
	{
		// create the byte array from which you will read data
		byte[] data = null;
		
		try
		{
			// A negative len makes the array allocation throw before any read is attempted.
			data = new byte[len];
			// blocks until len bytes have been read
			m_inputStream.readFully(data);
	
		}
		catch (IOException ioe)
		{
			throw new IPException( "Error on receiving data", ioe.toString());
		}
		return data;
	}
	
	
	/**
	   receive data byte[]
	*/
	synchronized public int receiveData(byte[] data, int offset, int len) throws IPException 
	{
		int bytesRxd = 0;
		
		try
		{
			// blocks until len bytes have been read
			m_inputStream.readFully(data, offset, len);
			// readFully either fills all len bytes or throws, so the count returned is always len.
			bytesRxd = len;
		}
		catch (IOException ioe)
		{
			throw new IPException( "Error on receiving data", ioe.toString());
		}
		return bytesRxd;
	}
	
	
	/**
	   receive data length
	*/
	synchronized public int receiveDataLength() throws IPException 
	{
		int expectedBytes = 0;
		
		try
		{
			expectedBytes = m_inputStream.readInt();
			trace("Data length being returned " + expectedBytes);
	
		}
		catch (IOException ioe)
		{
			throw new IPException( "Error on receiving data", ioe.toString());
		}
		return expectedBytes;
	}


	/**
	   read the given number of bytes from the input stream, growing
	   the buffer as the data arrives
	*/
	private byte[] readBytes(int expectedBytes) throws IOException
	{
		// A negative length read off the wire is rejected before any buffer is sized from it.
		if (expectedBytes < 0)
			throw new IOException("Invalid data length " + expectedBytes);
		// The buffer grows as data arrives rather than being sized to the length up front, so a
		// huge claimed length only costs memory for bytes actually received; for example, 20000
		// bytes are read as chunks of 8192, 8192 and 3616.
		int chunkSize = Math.min(expectedBytes, 8192);
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = expectedBytes;
		while (remaining > 0)
		{
			int count = Math.min(remaining, chunk.length);
			// This blocks until count bytes arrive and fails with an end-of-file error if the peer
			// closes early.
			m_inputStream.readFully(chunk, 0, count);
			buffer.write(chunk, 0, count);
			remaining -= count;
		}
		return buffer.toByteArray();
	}

	/**
	   set tracing in base calls
	*/
	public void setTracing(boolean flag) 
	{
		m_tracing = flag;
	}

	/**
	   print message depending on flag
	*/
	public void trace(String message) 
	{
		if (m_tracing)
			System.out.println(message);
	}

	/**
	   get connection status
	*/
	public boolean isConnected() 
	{
		if (m_clientConnection == null)
			return false;
		// This reports whether the socket was ever connected, not whether the peer is still there.
		return (m_clientConnection.isConnected());
	}

	/**
	   get connected address
	*/
	public String getConnectedAddress()
	{
		if (isConnected())
			return (m_clientConnection.getInetAddress().getHostAddress());
		else
			return null;
	}

	/**
	   get connected port
	*/
	public int getConnectedPort()
	{
		if (isConnected())
			return (m_clientConnection.getPort());
		else
			return -1;
	}


}
