package com.milavik.awd.nsaft;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Runs on its own thread and handles one command at a time: setCommand hands it a command and
 * blocks until this thread signals m_commandProcessed, so the caller and this thread never touch
 * the command fields together.
 */
class AFTDataProcessor extends IPClientService implements Runnable
{
	private String m_strCommand;
	private String m_strSource;
	private String m_strDestination;
	private long   m_lFileSize;
	private OutputStream m_outputStream = null;
	private InputStream m_inputStream = null;
	private byte [] m_luid;
	private JEvent m_commandReceived;
	private JEvent m_commandProcessed;
	private AFTClient m_aftClient;
	private JEvent m_luidSent;
	private int m_retCode = 0;

	/**
	 * Every transfer chunk is twice this value (128 KiB), which is also the size of m_buff.
	 */
	private final int MAX_READ_BUFFER = 64 * 1024;

	/**
	 * For RETRIEVE_RAW this is replaced by the received bytes, and STORE_RAW sends it whole, so
	 * callers use it both ways.
	 */
	public byte [] m_buff = null;  // transfer buffer
	public int m_bufoffset = 0;
	public int m_length = 0;
	/**
	 * Holds the size announced by the server, not a count of bytes actually copied.
	 */
	public int m_iBytesRead = 0;  // returns the number of bytes read to the caller

	/** 
	* AFTDataProcessor
	*  Class that processes the data transfer calls sent by the client object.
	*
	*/
	public AFTDataProcessor() throws IPException
	{
		this(null, "127.0.0.1", 2000, null, null);
	}
	public AFTDataProcessor(	AFTClient aftClient,
								String strServerAddress,
								int iServerPort,
								byte [] luid,
								JEvent luidSent) throws IPException
	{
		super (strServerAddress, iServerPort);

		trace("Connecting to " + strServerAddress + " " + iServerPort);
		m_aftClient = aftClient;
		m_luid = luid;

		trace("Assigning JEvent, luidSent = " + luidSent);

		m_luidSent = luidSent;
		trace("Assigned JEvent, m_luidSent = " + m_luidSent);

		m_commandReceived = new JEvent();
		m_commandProcessed = new JEvent();


		// 2 * MAX_READ_BUFFER matches the chunk size in retrieve() and receiveBytes(), so one
		// chunk always fits.
		m_buff = new byte[2 * MAX_READ_BUFFER];
	}
    /**
     * Drops every reference; any later command or run() would hit a NullPointerException.
     */
    public void destruct()
    {
        m_strCommand = null;
        m_strSource = null;
        m_strDestination = null;
        m_outputStream = null;
        m_inputStream = null;
        m_luid = null;
        m_commandReceived = null;
        m_commandProcessed = null;
        m_aftClient = null;
        m_luidSent = null;
        m_buff = null;
    }

	public void run()
    {
		boolean fStop = false;

		try
		{
			trace("Data Processor: Sending to server " + m_luid);
			// The LUID goes out first with a fixed length of 8, so m_luid must hold at least 8
			// bytes.
			sendData(8, m_luid);
			// Signalled on both success and failure so a thread waiting on m_luidSent is never
			// left blocked.
			m_luidSent.eventSignal();
		} catch (IPException exception) {
			m_luidSent.eventSignal();
			trace ("Data Processor:run sending luid " + exception.toString());
			fStop = true;
		}

		while(!fStop)
        {
			try
            {
				trace("Waiting on notification of command received");
				m_commandReceived.eventWait();

				trace("Data processor notified of command: "
					   + m_strCommand);
				// Reset only after waking, so a signal sent before this thread began waiting is
				// still seen.
				m_commandReceived.eventReset();
				
				// Process the command
				if( m_strCommand.equals("RETRIEVE"))
				{
					retrieve();				

					m_commandProcessed.eventSignal();
				}
				else if( m_strCommand.equals("RETRIEVE_RAW"))
				{
					retrieveByteArray ();				
					m_commandProcessed.eventSignal();
				}
				else if( m_strCommand.equals("BLOCKRETRIEVE"))
				{
					retrieve(m_buff , m_bufoffset , m_length);
					m_commandProcessed.eventSignal();
				}
				else if( m_strCommand.equals("STOREWITHCRC"))
				{
					store();				
					m_commandProcessed.eventSignal();
				}
				else if( m_strCommand.equals("STORE_RAW"))
				{
					storeRaw();
					m_commandProcessed.eventSignal();
				}
				else if( m_strCommand.equals("ABORT"))
				{
					fStop = true;

					m_commandProcessed.eventSignal();
				}
			}
			catch (IPException exception)
			{
				fStop = true;
				trace ("Data Processor:run exception"
					   + exception.toString());
				// Once a return code of 1 is set it stays, and every later setCommand reports it.
				setReturnCode(1);
			}
			catch (IOException exception)
			{
				fStop = true;
				trace ("Data Processor:run exception"
					   + exception.toString());
				setReturnCode(1);
			}
			catch (AFTException exception)
			{
				fStop = true;
				trace ("Data Processor:run exception"
					   + exception.toString());
				setReturnCode(1);
			}
		}

		trace("Data Processor: ending");

		try {
			// Releases a caller still waiting in setCommand when the loop ends on an error.
			m_commandProcessed.eventSignal();
			trace("closing the socket");
			close();
		}
		catch (IPException exception){}
    }

/// <summary>
/// Retrieve a file from the server and write it to the current output stream.
/// </summary>
	private void retrieve()
        throws IPException, IOException, AFTException
    {
		// The size is an int, so a single retrieve handles at most Integer.MAX_VALUE bytes.
		int iFileSize = receiveDataLength();
		int iBytesReceived = 0;
		OutputStream outputStream = null;

		trace("Data Processor: Retrieve for "
				   + this.m_strSource);
		trace("Data Processor: file size received "
				   + iFileSize);

		setFileSize(iFileSize);

		// Copies in chunks of up to 131072 bytes; a 300000-byte file arrives as 131072, 131072 and
		// then 37756.
		while (iFileSize > 0)
		{				
			int iBytesToReceive = ((iFileSize > 2 * MAX_READ_BUFFER)
										? 2 * MAX_READ_BUFFER : iFileSize);

			receiveData(m_buff, 0, iBytesToReceive);

			// Write to the file.
			try
			{
				trace("Data Processor: "
						   + "writing to file "
						   + iBytesToReceive  + " bytes");

				m_outputStream.write(m_buff, 0, iBytesToReceive);
							
				iFileSize -= iBytesToReceive;
			}			
			catch (IOException exception)
			{
				throw exception;
			}
		}

		//send noop to server
		trace("sending noop");
		// The empty send is the acknowledgement the server waits for after the data, and it is
		// sent even for a zero-length file.
		sendData("");
		trace("noop send complete");
	}

/// <summary>
/// Retrieve a file from the server into a data buffer
/// </summary>
/// <param name = "dataBuffer">
/// Buffer receiving the data.
/// </param>
/// <param name = "offset">
/// Offset in the buffer at which to store the data.
/// </param>
/// <param name = "length">
/// Requested length; zero retrieves only the file size.
/// </param>
/// <return>
/// The file size when length is zero, otherwise length.
///	</return>			
	private int retrieve(byte [] dataBuffer, int offset, int length)
		throws IPException, AFTException
	{
		trace("Data Processor: "
		+ " retrieve( dataBuffer, "+offset+", "+length+""
		+ ") for "
			   + this.m_strDestination);

        int iRet = 0;
		int iFileSize = receiveDataLength();
		InputStream inputStream = null;

        // Set before validation, so it is updated even if the length check later throws.
        m_iBytesRead = iFileSize;

		trace("Data Processor: file size received "
				   + iFileSize );

		setFileSize(iFileSize);

		// With a length of zero only the size is read and no data is received, yet the
		// acknowledgement is still sent.
		if(length == 0)
		{
			trace("Data Processor: Getting Length only");
			iRet = iFileSize;
		}
		else
		{
			// Rejects a negative size or offset, or one that would overrun the buffer; for example
			// a 100-byte buffer at offset 40 accepts at most 60 bytes.
			if (iFileSize < 0 || offset < 0 || offset > dataBuffer.length
				|| iFileSize > dataBuffer.length - offset)
			{
				throw new AFTException("Invalid data length",
					"length " + iFileSize + " at offset " + offset
					+ " for buffer of " + dataBuffer.length);
			}
			receiveData(dataBuffer, offset, iFileSize);
            // Returns the requested length, not iFileSize.
            iRet = length;
		}

		//send noop to server
		trace("sending noop");
		sendData("");
		trace("noop send complete");

        return iRet;
	}

    /**
	 * Retrieves the data from the server into a new byte array.
	 */
    private byte [] retrieveRaw()
         throws IPException,  AFTException
    {
		int iFileSize = receiveDataLength();

		byte [] byteBuff = null;

		trace("Data Processor:  retrieveRaw()");

		// For a size of zero or less this returns null and leaves m_iBytesRead unchanged.
		if ( iFileSize > 0 )
        {
			m_iBytesRead = iFileSize;

			trace("Data Processor: file size received " + iFileSize);

  			byteBuff = receiveBytes(iFileSize);
        }
		trace("sending noop");
		sendData("");
		trace("noop send complete");

        return byteBuff;
    }
	/**
	 * dump a buffer as hex, 16 bytes per line
	 */
	private void dumpBuff (byte [] b, int start, int end)
	{
		char [] hex = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };     

		StringBuffer buff = new StringBuffer ();
		int c = 1;
		for (int i = start; i < end; i++)
		{	
			int n1 = ( b [i] >> 4 ) & 0xF;  // high order 4 bits
			int n2 = ( b [i] & 0xF );  // low order 4 bits
			buff.append(hex[n1]);
			buff.append(hex[n2]);
			buff.append(' ');
			// Emits a line after every 16th byte; c starts at 1 so the test is true at bytes 16,
			// 32 and so on.
			if( c % 16 == 0 && c > 0 )
			{
				trace(buff.toString());
				buff.delete(0, buff.capacity());
			}
			c++;
		}
		// Prints the last partial line; when the count is an exact multiple of 16 the buffer is
		// already empty.
		if(c % 16 != 0)
		{
			trace(buff.toString());
		}
		buff = null;
	}
	
	private void retrieveByteArray() 
		throws IPException,  AFTException
	{
		trace("DataProcessor.retrieveByteArray()");
		int iFileSize = this.receiveDataLength();

		trace("\tFile Size Received " + iFileSize);

		// Replaces the shared transfer buffer with an array of exactly the received size.
		m_buff = receiveBytes(iFileSize);

		trace ("\tsending noop");
		this.sendData("");
		trace ("\tnoop send complete");
	}

	/**
	 * Receives the given number of bytes in blocks, growing the result
	 * only as the data arrives.
	 */
	private byte [] receiveBytes(int iFileSize)
		throws IPException, AFTException
	{
		if (iFileSize < 0)
		{
			throw new AFTException("Invalid data length", String.valueOf(iFileSize));
		}
		// Grows storage as data arrives, so a large announced size cannot force one huge
		// allocation before any bytes come in; a size of zero returns an empty array.
		int iBlockSize = Math.min(iFileSize, 2 * MAX_READ_BUFFER);
		ByteArrayOutputStream out = new ByteArrayOutputStream(iBlockSize);
		byte [] block = new byte [iBlockSize];
		int iRemaining = iFileSize;
		while (iRemaining > 0)
		{
			int iCount = Math.min(iRemaining, block.length);
			receiveData(block, 0, iCount);
			out.write(block, 0, iCount);
			iRemaining -= iCount;
		}
		return out.toByteArray();
	}


/// <summary>
/// Send the current input stream to the server, followed by its CRC value.
/// </summary>
	private void store()
        throws IPException, IOException, AFTException
    {
		trace("Data Processor: store");

		CRCGenerator crcGen = new CRCGenerator();

		int iBytesRead = 0;

		// available() is taken as the whole file size, so the stream must report its full length
		// at this point.
		setFileSize(m_inputStream.available());
        try {
			trace("Data Processor: sending file size to server "
					   + (int) getFileSize());
			sendDataLength((int) getFileSize());

			// With nothing to send the announced length is pushed out at once, since no data send
			// follows it.
			if( getFileSize() == 0)
			{
				flushOutput();
			}

			iBytesRead = m_inputStream.read(m_buff);	
			while( iBytesRead != -1 )
			{
				if( iBytesRead > 0 )
				{
					// Calculate the CRC and send it over.
					crcGen.CRCBlock(m_buff, iBytesRead);
				
					sendData(iBytesRead, m_buff);	
				}
				
				iBytesRead = m_inputStream.read(m_buff);	
			}

			// The CRC is sent only after a non-empty file, so the server must expect it only when
			// the length is above zero.
			if(	getFileSize() > 0 )
			{
				// Append CRC data to the end of the file.
				trace("CRC value: "
					   + crcGen.getCRCValue());

				// Masks the int to an unsigned value so the decimal text is never negative; for
				// example -1 becomes 4294967295.
				long lCRCToSend = 0xffffffffL & crcGen.getCRCValue();

				trace("Data Processor: CRC after: "
					   + lCRCToSend);

				sendData (String.valueOf(lCRCToSend));
			}
			// this should be noop
			trace ("receiving noop");
			// Waits for the server's acknowledgement before the input stream is closed.
			receiveData();
			trace ("noop received");
		}
		catch (IOException exception)
		{
			throw exception;
		}
			
		trace("Closing source file");
		m_inputStream.close();
	}


/**
 * storeRaw
 *  Sends the contents of m_buff to the server, followed by its CRC value.
 */	

	private final void storeRaw() 
		throws IPException, IOException, AFTException
	{
		trace("Data Processor: storeRaw");

		CRCGenerator crcGen = new CRCGenerator();

		int iBytesRead = 0;

		// The whole array is sent, so its length rather than any offset decides the transfer size.
		setFileSize(m_buff.length);

		try
		{
			trace ("Data Processor: sending file size to server "+ (int) getFileSize());

			sendDataLength((int) getFileSize());
			if( getFileSize() == 0)
			{
				flushOutput();
			}

			iBytesRead = m_buff.length;			
							
			// Calculate the CRC and send it over.
			crcGen.CRCBlock(m_buff, m_buff.length);
		
			// Send the buffer to the server
			sendData(iBytesRead, m_buff);	

			if( getFileSize() > 0 )
			{
				// Append CRC data to the end of the file.
				trace("CRC value: " + crcGen.getCRCValue());

				long lCRCToSend = 0xffffffffL & crcGen.getCRCValue();
				trace("Data Processor: CRC after: " + lCRCToSend);

				sendData (String.valueOf(lCRCToSend));
			}
			// this should be noop
			trace ("receiving noop");
			receiveData();
			trace ("noop received");
		}
		catch (Exception exception)
		{
			throw new AFTException("Data transfer failed", exception.toString());
		}
	}

/// <summary>
/// Set AFT command data to be processed.
/// </summary>
/// <param name = "strSource">
/// Name of the local file to read to write.
/// </param>
/// <param name = "strDestination">
/// Name of the remote file to read or write.
/// </param>
/// <param name = "strCommand">
/// The command to process.
/// </param>
/// <return>
/// The return code of the data processor.
///	</return>
	public int setCommand(String strSource,
						   String strDestination,
						   String strCommand,
						   OutputStream outputStream,
						   InputStream inputStream)
    {
		m_strCommand = strCommand;
		m_strSource = strSource;
		m_strDestination = strDestination;
		m_outputStream = outputStream;
		m_inputStream = inputStream;
		m_commandReceived.eventSignal();
	    // Blocks until run() signals that it has finished, including when it ends on an error.
	    m_commandProcessed.eventWait();
	    m_commandProcessed.eventReset();

		return getReturnCode();
    }

/// <summary>
/// Set file size (private method).
/// </summary>
/// <param name = "lFileSize">
/// The size of the file.
/// </param>
    private void setFileSize(long lFileSize)
	{
        m_lFileSize = lFileSize;
	}

/// <summary>
/// Get file size (property).
/// </summary>
/// <return>
/// The size of the file.
/// </return>
    private long getFileSize()
	{
        return m_lFileSize;
	}

/// <summary>
/// Set return code (private method).
/// </summary>
/// <param name = "iRetCode">
/// The return code.
/// </param>
    private void setReturnCode(int iRetCode)
	{
        m_retCode = iRetCode;
	}

/// <summary>
/// Get return code (property).
/// </summary>
/// <return>
/// The return code from the data processor.
/// </return>
    public int getReturnCode()
	{
        return m_retCode;
	}
}
