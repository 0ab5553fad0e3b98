package com.milavik.awd.nsaft;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

/////////////////////////////////////////////////////////////////////////////////////////////////
public class IPService
{
   /**
	 * Socket defining client/server connection
	 */
	public Socket 				m_clientConnection;

	/**
	 * Input stream
	 */
	public DataInputStream		m_inputStream;

	/**
	 * Output stream
	 */
	public DataOutputStream		m_outputStream;

	/**
	 * Local IP address and port
	 */
	public String 	m_strLocalIPAddress;

   public int 	m_iLocalIPPort;

	/**
	 * Tracing disabled by default
	 */
	public boolean m_fTracing = false;

	/**
	 * Get the socket outputStream
	 */
	public DataOutputStream getOutputStream()
	{
		return m_outputStream;
	}

	/**
	 * Get the socket inputStream
	 */
	public DataInputStream getInputStream()
	{
		return m_inputStream;
	}

	/**
	 * Get IP address
	 */
	public String getAddress()
	{
		return m_strLocalIPAddress;
	}

	/**
	 * Get IP port
	 */
	public int getPort()
	{
		return m_iLocalIPPort;
	}

	/**
	 * Flush the output stream
	 */
	public void flushOutput() throws IPException
	{
		try
		{
			m_outputStream.flush();
		}
		catch (IOException e)
		{
			throw new IPException ("Error flushing output", e.toString());
		}
	}

	/**
	 * Send length of data packet
	 */
	public void sendDataLength(int iLengthOfData) throws IPException
	{
		try
		{
			m_outputStream.writeInt(iLengthOfData);
		}
		catch (IOException e)
		{
			throw new IPException ("Error on sending data length", e.toString());
		}
	}

	/**
	 * Send a packet of data
	 */
	public void sendData(String strData) throws IPException
	{
		try
		{
			//Send length of data in network byte order as 4 byte integer
			trace ("Sending data length " + strData.length());

			// The prefix counts characters, and writeBytes sends one byte per character, dropping
			// each high byte, so the prefix always equals the number of bytes that follow.
			sendDataLength(strData.length());

			//Send data bytes

			trace("Writing data " + strData);

			m_outputStream.writeBytes(strData);

			trace ("Flushing output");

			m_outputStream.flush();
		}
		catch (IOException e)
		{
			throw new IPException ("Error on sending data", e.toString());
		}
	}

	public void sendData(int iLengthofData, byte[] Buffer) throws IPException
	{
		try
		{
			//Send data bytes

			trace("Writing data " + Buffer);

			m_outputStream.write(Buffer, 0, iLengthofData);

			trace ("Flushing output");

			m_outputStream.flush();
		}
		catch (IOException e)
		{
			throw new IPException ("Error on sending data", e.toString());
		}
	}

	/**
	 * Send bytes of data
	 */
	public void sendData(int iLengthofData, byte[] Buffer, boolean sendDataLength) throws IPException
	{
		try
		{
			// When false, only the raw bytes go out and the peer must already know how many to
			// expect.
			if (sendDataLength)
			{
				//Send length of data in network byte order as 4 byte integer
				trace ("Sending data length " + iLengthofData);

				sendDataLength(iLengthofData);
			}

			//Send data bytes

			trace("Writing data " + Buffer);

			m_outputStream.write(Buffer, 0, iLengthofData);

			trace ("Flushing output");

			m_outputStream.flush();
		}
		catch (IOException e)
		{
			throw new IPException ("Error on sending data", e.toString());
		}
	}

	/**
	 * Send string data without a length prefix; the length argument is not used
	 */
	public void sendData(int iLengthofData, String strData) throws IPException
	{
		try
		{
			//Send data bytes

			trace("Writing data " + strData);

			m_outputStream.writeBytes(strData);

			trace ("Flushing output");

			m_outputStream.flush();
		}
		catch (IOException e)
		{
			throw new IPException ("Error on sending data", e.toString());
		}
	}

	/**
	 * Bytes are decoded with the platform default charset; a null buffer would yield an empty
	 * string.
	 */
	public String receiveData() throws IPException
	{
		byte[] buffer = null;

		buffer = receiveDataBytes();

		if(null == buffer)
		{
			return "";
		}
		else
		{
			return new String(buffer);
		}
	}

	/**
	 * Retrieve a packet of data from client/server
	 */
	public byte[] receiveDataBytes() throws IPException
	{
		byte buffer[] = null;

		try
		{
			//get the length of the data being passed

			int iDataLength = m_inputStream.readInt();

			trace ("Bytes being returned " + iDataLength);

			buffer = readBlock(iDataLength);

			trace ("Read fully " + iDataLength);
		}
		catch (IOException e)
		{
			throw new IPException ("Error on receiving data", e.toString());
		}
		return buffer;
	}

	public byte[] receiveData(int iDataLength) throws IPException
	{
		byte buffer[] = null;

		try
		{
			//Retrieve exactly iDataLength bytes of data

			buffer = readBlock(iDataLength);
		}
		catch (IOException e)
		{
			throw new IPException ("Error on receiving data", e.toString());
		}
		return buffer;
	}

	private byte[] readBlock(int iDataLength) throws IOException, IPException
	{
		// A negative length read from the stream is rejected before any buffer is sized from it.
		if (iDataLength < 0)
		{
			throw new IPException ("Error on receiving data", "Invalid data length " + iDataLength);
		}
		// Initial capacity and chunk size are capped at 8192, so a huge announced length allocates
		// nothing large up front and memory grows only as bytes arrive; for example, 100000 bytes
		// take at least 13 reads.
		ByteArrayOutputStream data = new ByteArrayOutputStream(Math.min(iDataLength, 8192));
		byte[] chunk = new byte[Math.min(iDataLength, 8192)];
		int iRemaining = iDataLength;
		// read may return fewer bytes than asked, so this loops until the full count is in; a
		// length of zero returns an empty array without touching the stream.
		while (iRemaining > 0)
		{
			int iRead = m_inputStream.read(chunk, 0, Math.min(iRemaining, chunk.length));
			// If the stream ends early, an EOFException is thrown, which callers report as
			// IPException.
			if (iRead < 0)
			{
				throw new EOFException();
			}
			data.write(chunk, 0, iRead);
			iRemaining -= iRead;
		}
		return data.toByteArray();
	}

	public int receiveData(byte[] buffer, int offset, int iDataLength)
			throws IPException
	{
		try
		{
			// Retrieve exactly iDataLength bytes of data

			m_inputStream.readFully(buffer, offset, iDataLength);
		}
		catch (IOException e)
		{
			throw new IPException ("Error on receiving data", e.toString());
		}

		// Always returns the requested count, since readFully either fills the whole range or
		// throws.
		return iDataLength;
	}

	/**
	 * Get the length of the next data packet from the Client/server
	 */
	public int receiveDataLength() throws IPException
	{
		try
		{
			trace ("IPService.receiveDataLength()");

			int iDataLength = m_inputStream.readInt();

			trace("Data length being returned " + iDataLength);

			return iDataLength;
		}
		catch (IOException e)
		{
			throw new IPException ("Error on receiving data", e.toString());
		}

	}

	/**
	 * Turn tracing on/off
	 */
	public void setTracing(boolean fTracingState)
	{
		m_fTracing = fTracingState;
	}

	/**
	 * Trace message
	 */
	public void trace(String strTrace)
	{
		if (m_fTracing)
		{
			System.out.println(strTrace);
		}
	}
}
