package com.milavik.awd.aft;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Runs a single worker thread per connection. setCommand hands it one command at a time and blocks
 * until run() signals m_commandProcessed.
 */
class AFTDataProcessor extends IPClientService implements Runnable {
		
	/*
		AFTDataProcessor uses a socket connection to enable data interchange between
		itself and the server
	*/

		private OutputStream m_outputStream = null;         //output stream for the file
		private InputStream m_inputStream = null;         // input stream for the file
		private byte m_luid[];
	
		private String m_source;           //source file path
		private String m_destination;				//destination file path	
		
	 	private long m_fileSize;                   //size of the file
	 	
	 	/**
	 	 * This field is never read; the chunk size used is AFTData.DEFAULT_MAX_READ_BUFFER.
	 	 */
	 	private final int MAX_READ_BUFFER = 65536;
  
		private String m_command;                 // command string
	
		private jevent m_commandReceived;
		private jevent m_commandProcessed;
	
		private AFTClient m_aftClient;
		private jevent m_luidSent;
		
		/**
		 * Only set to ERROR_NO_SUCCESS when run() catches an exception. Nothing resets it, so once
		 * a command fails, every later setCommand returns the failure code.
		 */
		private int m_retCode = 0;

		// public byte array used to hold data stream
		public byte[] m_buff = null;
		// public integer variables used for buffer offset and length
		public int m_bufoffset = 0;
		public int m_length = 0;
		public int m_bytesread = 0;
	
/*----------------------------------------------------------------------------*/
		
	public AFTDataProcessor() throws IPException
	{
		//call to the other constructor to support the connect attempt
		this(null, "127.0.0.1", 2000, null, null);
	}
/*----------------------------------------------------------------------------*/
		
	public AFTDataProcessor(AFTClient aftClient, String aServer, int aPort, byte aLuid[],
	jevent aLuidSent) throws IPException
	{
		//throws this because it is calling the super method
		super(aServer, aPort);
		// Reaching this line means super(aServer, aPort) did not throw.
		trace("Connecting to " + aServer + " " + aPort);
		
		m_aftClient = aftClient;
		m_luid = aLuid;
trace("Assigning jevent, luidSent = " + aLuidSent);				
		m_luidSent = aLuidSent;
trace("Assigned jevent, m_luidSent = " + m_luidSent);		
		m_commandReceived = new jevent();
		m_commandProcessed = new jevent();
		// allocate the m_buff buffer
		m_buff = new byte[AFTData.DEFAULT_MAX_READ_BUFFER];
	}
/*----------------------------------------------------------------------------*/
	
	public void destruct() {
		m_command = null;
		m_source = null;
		m_destination = null;

		m_outputStream = null;
		m_inputStream = null;
		
		m_luid = null;
	
		m_commandReceived = null;
		m_commandProcessed = null;
	
		m_aftClient = null;
		m_luidSent = null;
		// make sure buffer is released
		m_buff = null;
	}
/*----------------------------------------------------------------------------*/

	public void run()
	{
		/*
			This is the DataProcessor's main entry point.
			The loop in it ends on an ABORT command or on an exception.
		
			flg is a flag that is internally checked for events to be processed.
		*/
	
		boolean flg = false; //our flag
	
		//Send the local id to the server before processing any commands
	
		try {
			trace("Data Processor: Sending to server " + m_luid);
			sendData(8, m_luid);
			// Always signalled, on both success and failure, so that whoever waits on m_luidSent
			// is never left blocked.
			m_luidSent.eventSignal();
		}
		catch (IPException ex1)
		{
			m_luidSent.eventSignal();
			trace("Data Processor:run sending luid " + ex1.toString());
			// If the id could not be sent, the command loop is skipped and the thread goes
			// straight to closing the socket.
			flg = true;
		}
	
		while (!flg)
		{
	
			try
			{
				trace("Waiting on notification of command received");	
				m_commandReceived.eventWait();
	            trace("Data processor notified of command: " + m_command);
	            
				// The reset comes after the wait so that the next eventWait blocks until
				// setCommand signals again.
				m_commandReceived.eventReset();
	
				// A command that matches none of these branches is ignored and m_commandProcessed
				// is not signalled, so the caller in setCommand stays blocked.
				if (m_command.equals(AFTData.RETRIEVE))
				{
					retrieve();
					m_commandProcessed.eventSignal();
				}
				else if (m_command.equals(AFTData.BLOCKRETRIEVE))
				{
					// RetrieveByteArray method
					retrieve(m_buff, m_bufoffset, m_length);
					m_commandProcessed.eventSignal();
				}
				else if (m_command.equals(AFTData.STOREWITHCRC))
				{
					store();
					m_commandProcessed.eventSignal();
				}
				else if (m_command.equals(AFTData.ABORT))
				{
					flg = true;
					m_commandProcessed.eventSignal();
				}
			} catch (IPException ex1) {
				trace("Data Processor:run exception" + ex1.toString());
				setReturnCode(AFTData.ERROR_NO_SUCCESS);
				// After any exception the loop ends, but execution still falls through to the
				// final signal below so the waiting caller wakes up.
				break;	
			} catch (IOException ex1) {
				trace("Data Processor:run exception" + ex1.toString());
				setReturnCode(AFTData.ERROR_NO_SUCCESS);
				break;	
			} catch (AFTException ex1) {
				trace("Data Processor:run exception" + ex1.toString());
				setReturnCode(AFTData.ERROR_NO_SUCCESS);
				break;	
			}
		}
		trace("Data Processor: ending");
		try
		{
			// Wakes a caller in setCommand when the loop has ended on an error. It also covers a
			// command issued after the thread has ended, which would otherwise never be answered.
			m_commandProcessed.eventSignal();			
			// close the socket
			trace("closing the socket");
			close();
		} catch (IPException ex1)
		{
		}

	}
	/*----------------------------------------------------------------------------*/
	/**
	 * <p>Retrieves document from server, and stores to m_outputStream.
	 * @return void
	 * @param none
	 */
	private void retrieve() throws IPException, IOException, AFTException {
    	int numBytesToRead;
    	int size;
		trace("Data Processor:  retrieve for "+m_source);
		// get length of data to follow from stream
		size = receiveDataLength();
		trace("Data Processor: file size received "+ size);
		setFileSize(size);
		numBytesToRead = size;
		// Reads in chunks of at most DEFAULT_MAX_READ_BUFFER bytes. For example, 300000 bytes
		// arrive as 131072 + 131072 + 37856. A size of 0 or less writes nothing.
		while (numBytesToRead > 0) {
			int bytesToRead = (numBytesToRead > AFTData.DEFAULT_MAX_READ_BUFFER ?
					AFTData.DEFAULT_MAX_READ_BUFFER : numBytesToRead);
			
			receiveData(m_buff,0,bytesToRead);
			
			try {
				trace("Data Processor: writing to file "+bytesToRead+" bytes");
				m_outputStream.write(m_buff,0,bytesToRead);
				numBytesToRead -= bytesToRead;
			}
			catch(IOException ioe) {
				throw ioe;
			}
		}

		// let the server send any parting thoughts
		trace("sending noop");
		// The empty send closes the exchange; the server expects it after the data.
		sendData("");
		trace("noop send complete");
	}
	

	/**
	 * <p>Retrieves document from server, and stores in passed in byte array at specified offset.
	 * @return int the length passed in
	 * @param dataBuffer, offset, length
	 */
	private int retrieve(byte[] dataBuffer, int offset, int length) throws IPException, AFTException {
    	int size;
		trace("Data Processor:  retrieve(dataBuffer, "+offset+", "+length+") for "+m_destination);
		
		// Get length of data to follow from stream
		size = receiveDataLength();
		// The caller can read m_bytesread to learn the document size, including when length is 0.
		m_bytesread = size;
		trace("Data Processor: file size received "+ size);
		setFileSize(size);
		// check the length value passed and only retrieve if length is greater than 0.
		if (length == 0) {
			// if length is 0 then we are only getting the length and the dataBuffer 
			// can be null.
			trace("Data Processor: Getting Length only");
			// let the server send any parting thoughts
			trace("sending noop");
			sendData("");
			trace("noop send complete");
			// Returns the requested length, not the number of bytes received; the received size is
			// in m_bytesread.
			return length;
		}
		// the document must fit into dataBuffer starting at offset
		if (size < 0 || dataBuffer == null || offset < 0 || offset > dataBuffer.length
				|| size > dataBuffer.length - offset) {
			// Rejects a size that does not fit between offset and the end of dataBuffer. For
			// example, size 100 at offset 50 needs dataBuffer.length >= 150.
			throw new AFTException("Data Processor: invalid data length",
					"length " + size + " does not fit buffer at offset " + offset);
		}
		// receive the whole document into dataBuffer starting at offset
		receiveData(dataBuffer, offset, size);
		// let the server send any parting thoughts
		trace("sending noop");
		sendData("");
		trace("noop send complete");
		return length;	
	}
	
	/**
	 * Traces bytes begin to end-1 as hex, 16 per line. The high nibble is masked with 0x0f so that
	 * sign-extended negative bytes index 0..15.
	 */
	private void dumpBuff(byte buff[], int begin, int end) {
		
		final char hexNum[] = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
		
		StringBuffer outbuff = new StringBuffer();
		int cnt = 1;
		int hi,low;
		for(int i=begin; i < end; i++) {
			
			// high nibble
			hi = ((buff[i] >> 4) & 0x0f); 
			low = (buff[i] & 0x0f);
			
			outbuff.append(hexNum[hi]);
			outbuff.append(hexNum[low]);
			outbuff.append(' ');
			
			if ( cnt % 16 == 0 && cnt > 0 ) {
				trace(outbuff.toString());
				// Clearing up to capacity() is valid because StringBuffer.delete clamps the end
				// index to the current length.
				outbuff.delete(0, outbuff.capacity());
			}
			cnt++;
		}
		// When the byte count is an exact multiple of 16, the last line was already traced inside
		// the loop.
		if ( cnt % 16 != 0 ) {
			trace(outbuff.toString());
		}
		outbuff = null;
	}


	/**
	 * <p>Retrieves document from server, and stores in byte array, then allocates the buffer and transfers their data. 
	 * @return void
	 * @param none
	 */
	private void retrieveByteArray() throws IPException, AFTException {

		trace("DataProcessor.retrieveByteArray()");
	 
	 	int bufferLength;
	 	
	 	// Get length of data to follow from socket
	 	bufferLength = receiveDataLength();
	 	trace("\tFile Size Received "+bufferLength);
	 	if (bufferLength < 0) {
	 		throw new AFTException("Data Processor: invalid data length",
	 				"length " + bufferLength);
	 	}
	 	// The buffer is sized to the document, which replaces the shared m_buff used by the other
	 	// commands.
	 	m_buff = new byte[bufferLength];
		receiveData(m_buff,0,bufferLength);
			
		trace("\tsending noop");
		sendData("");
		trace("\tnoop send complete");
	}
	/*----------------------------------------------------------------------------*/
	

	/**
	 * <p>Sends binary file stored locally as m_inputStream to the server.  A CRC value is also sent for the server to use.
	 * @return void
	 * @param none
	 */	 
	private void store() throws IPException, IOException, AFTException {

		trace("Data Processor: store");

		int counter = 0;
		CRCGenerator crcGenerator = new CRCGenerator();
		// The size comes from available(), so the stream must report its full remaining length, as
		// a file stream does. The cast to int limits files to Integer.MAX_VALUE bytes.
		setFileSize(m_inputStream.available());
		try {
			trace("Data Processor: sending file size to server " + (int) getFileSize());
			// The length has to be sent before any data, because the server reads it first.
			sendDataLength((int) getFileSize());
			// an empty file has no data to follow, so push the length out now
			if (getFileSize() == 0) {
				// An empty file sends no data and no CRC, so the flush makes the length leave now
				// rather than sit buffered.
				flushOutput();
			}
			while (counter != -1) {
				counter = m_inputStream.read(m_buff);
				if (counter > 0) {					
					// The CRC is accumulated only over the bytes actually read (counter), not the
					// whole buffer.
					crcGenerator.CRCBlock(m_buff, counter);
					sendData(counter, m_buff);
				}
			}
			if (getFileSize() > 0) {
				// calculate the CRC
				trace("CRC value: " + crcGenerator.getCRCValue());
				// Masking with 0xffffffffL makes the CRC unsigned. For example, an int CRC of -1
				// is sent as "4294967295".
				long localCRCValue = ((long) crcGenerator.getCRCValue())
						& 0xffffffffL;
				trace("Data Processor: CRC after: " + localCRCValue);
				String sCRCVal = String.valueOf(localCRCValue);
				// let the host compare the CRC
                sendData(sCRCVal);
			}
			// allow the server to send any parting thoughts
			trace("receiving noop");
			// Waits for the server's reply before closing the input stream.
			receiveData();
			trace("noop received");
		} catch (IOException e1) {
			throw e1;
		}
		trace("Closing source file");
		// after getting the parting thoughts we can close the file
		m_inputStream.close();
	}	
	/*----------------------------------------------------------------------------*/
	
	/**
	 * <p>Sets values needed.  Signals the processing ready and waits until the command is processed.
	 * @return int the return code of the processed command
	 * @param String source, String dest, String command, OutputStream outStr, InputStream 
	 */
	public int setCommand(String source, String dest, String command, OutputStream outStr, InputStream inStr)
	{
		/*This method is used to pass the command string to the DataProcessor
		*/
	
		m_command = command;
		m_source = source;
		m_destination = dest;
		m_outputStream = outStr;
		m_inputStream = inStr;
	
		//let the run method of this thread know that a command is ready for processing
		m_commandReceived.eventSignal();
		// Blocks the caller until run() has finished the command. The reset prepares the event for
		// the next call.
		m_commandProcessed.eventWait();
		m_commandProcessed.eventReset();
		return getReturnCode();
	}
	/*----------------------------------------------------------------------------*/

	private void setFileSize(long size)
	{
		m_fileSize = size;
	}
/*----------------------------------------------------------------------------*/
	private long getFileSize()
	{
		return m_fileSize;
	}
/*----------------------------------------------------------------------------*/

	private void setReturnCode(int retCode)
	{
		m_retCode = retCode;
	}
/*----------------------------------------------------------------------------*/

	public int getReturnCode()
	{
		return m_retCode;
	}
	
}
