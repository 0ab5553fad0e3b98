package com.milavik.awd.nsaft;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
<P>Title: AFTClient

<P>Description:
This class is responsible for interfacing with the API with the Server
*/


public class AFTClient extends IPClientService {
	// Our comm channel with the server

	private String m_strServerAddress = "";
	private int    m_serverIPPort;
	private String m_strCommand;
	private String m_strSource;
	private String m_strDestination = "";

	private OutputStream 		 m_outputFile;

	private Thread               m_dataThread;
	private AFTDataProcessor     m_dataProcessor = null;
	private JEvent               m_luidSent;

	private SecurityManager 	m_security;

	/**
	 * Constructor
	 * @exception IPException
	 */
	public AFTClient() throws IPException {
		// With no arguments the client targets port 2000 on the loopback address.
		this( "127.0.0.1", 2000 );
	} // End AFTClient constructor

	/**
	 * Constructor with server address and port number
	 * @exception IPException
	 */
	public AFTClient(String strServerAddress, int serverIPPort) throws IPException {
		super( strServerAddress, serverIPPort );
		// Set after super() so tracing starts off whatever the base constructor chose.
		// requestDataLink copies this flag into each data processor.
		m_fTracing=false;
		m_strServerAddress = strServerAddress;
		m_serverIPPort     = serverIPPort;

		m_luidSent         = new JEvent();

		m_security = System.getSecurityManager();

		trace("Address " + m_strServerAddress);
	} // End AFTClient constructor

	public final void destruct() {
		try {
			// Close failures are ignored so the fields below are always cleared. The client cannot
			// transfer afterwards, because requestDataLink needs m_luidSent.
			closeConnection();
		} catch( Exception e ) {}

		m_strServerAddress = null;
		m_strCommand = null;
		m_strSource = null;
		m_strDestination = null;
		m_outputFile = null;
		m_dataThread = null;
		m_dataProcessor = null;
		m_luidSent = null;
		m_security = null;
	}

	/**
	 * Sends the given command to the Server
	 * @param strCommand String
	 * @exception IPException
	 */
	private final int callServer(String strCommand) throws IPException {

		// Keep the password of a login out of the trace
		trace("Sending to server " + (strCommand.startsWith("LOGIN ") ? "LOGIN" : strCommand));

		// Sends the command plus a trailing space and reads one reply of the form "<code> <text>".
		// nCode starts at 1 (ERROR_NO_SUCCESS), so an empty reply counts as failure. A non-numeric
		// first token throws NumberFormatException to the caller.
		String input = null;
		int nCode = 1;

		/* Send the data */
		sendData(strCommand + " ");

		// Get the input data
		trace("Receiving response");
		input = receiveData();

 		StringTokenizer tok = new StringTokenizer(input, " ");
 		try{
			nCode = Integer.parseInt(tok.nextToken());
			// Only the first word of the reply text is kept, so the trace shows that word alone.
			input = tok.nextToken();
		}
		catch ( NoSuchElementException e) {}
 		// make sure the tok goes out of scope for GC
 		tok = null;

		trace("Response return code " + nCode);
		trace("Response text        " + input);
		trace("Returning from callServer");
		return nCode;
	} // End callServer

	private final int callServerNoOp() throws IPException {

		// Handshake: an empty message is sent and no reply is read here. The next read in the
		// transfer methods is receiveServerReturnCode. Always returns 0.
		trace("Sending to server " + "noop");

		/* Send the data */
		sendData("");

		// DO not get the input data
		trace("Returning from noop call");
		return 0;
	} // End callServerNoop

	/**
	 * Sends the given command to the Server
	 * and returns any text returned
	 * @param strCommand String
	 * @exception IPException
	 * @return String
	 */
	private final String callServerReturn(String strCommand) throws IPException {
		byte[] buff = callServerReturnBytes(strCommand);
		return new String(buff);
	} // End callServerReturn
	/**
	 * Sends the given command to the Server
	 * and returns any text returned
	 * @param strCommand String
	 * @exception IPException
	 * @return byte[]
	 */
	private final byte[] callServerReturnBytes(String strCommand) throws IPException {
		// Returns the reply bytes after the return code and one separator. Returns null when the
		// code is not SUCCESS or the reply has no token. For a reply "0 abc" the code is "0" and
		// the copy starts at offset 2.
		trace("Sending to server " + strCommand);

		byte[] buff = null;

		/* Send the data */
		sendData(strCommand + " ");

		// Get the input data
		buff = receiveDataBytes();

		int nCode = 1;
        StringBuffer hexBuffer = new StringBuffer(buff.length*2);
        for( int i = 0; i < buff.length; i++ ) {
            hexBuffer.append(Integer.toHexString(buff[i]));
        }
		trace(hexBuffer.toString());
        hexBuffer = null;

 		// Tokenizing skips leading spaces, but the copy offset below assumes the code starts at
 		// byte 0 and is followed by exactly one space.
 		StringTokenizer tok = new StringTokenizer(new String(buff), " ");
 		ByteArrayOutputStream otb = null;

 		try{
			String s = tok.nextElement().toString();
			// A NumberFormatException here is not caught and reaches the caller.
			nCode = Integer.parseInt(s);

			// If it's not a success just return null
			if( nCode != AFTData.SUCCESS ) {
                return null;
			}

			otb = new ByteArrayOutputStream();
			otb.write(buff, s.length() + 1,
							buff.length - s.length() - 1);
		}
		catch ( NoSuchElementException e) {
		}
 		// make sure the tok goes out of scope for GC
 		tok = null;

		trace("Response return code " + nCode);
		trace("Response text        " + buff);
		trace("Returning from callServer");
		tok = null;
		buff = null;
		return otb == null ? null : otb.toByteArray();
	} // End callServerReturnBytes

	/**
	 * Receive data from the server
	 * @exception IPException
	 */
	private final String receiveServer() throws IPException {

		trace("Receiving from server");
		return receiveData();
	} // End receiveServer

	/**
	 * Receive data from the server
	 * @exception IPException
	 */
	private final int receiveServerReturnCode() throws IPException {

		// Reads the final status of a transfer without sending anything. Parsing matches
		// callServer, with 1 as the result for an empty reply.
		trace("Receiving response for return code");

		String input = null;
		int nCode = 1;

		// Get the input data
		input = receiveData();

 		StringTokenizer tok = new StringTokenizer(input, " ");
 		try{
			nCode = Integer.parseInt(tok.nextToken());
			input = tok.nextToken();
		}
		catch ( NoSuchElementException e) {}
 		// make sure the tok goes out of scope for GC
 		tok = null;

		trace("Response return code " + nCode);
		trace("Response text        " + input);
		trace("Returning from callServer");
		return nCode;
	} // End receiveServerReturnCode

	/**
	 * Login to the Server
	 * @param strUserID String
	 * @param strPassword String
	 * @exception AFTException
	 */
	public final void login(String strUserID, String strPassword) throws AFTException {
		try {
			callServer( "LOGIN " + strUserID + " " + strPassword );
		} catch( IPException oException ) {
			throw new AFTException("LOGIN" + ":" + "Unable to call server ", oException.toString());
		}
	} // End login

	/**
	 * logout
	 * Logout from the Server, doesn't close the connection though
	 * @exception AFTException
	 */
	public final void logout() throws AFTException {
		try {
			callServer("LOGOUT ");
		} catch( IPException oException ) {
			throw new AFTException("LOGOUT" + ":" + "Unable to call server ", oException.toString());
		}
	} // End logout

	/**
	 * abort
	 * Tell the other end of the connection that we are shutting off ungraceful
	 * @exception AFTException
	 */
	private final void abort() throws AFTException {
		try {
			// Clearing the processor first makes the next transfer request a new data link instead
			// of reusing this one.
			m_dataProcessor = null;
			trace("calling server with the abort");
			int rc = callServer("ABORT ");
			trace("Response from abort " + rc);
		} catch( IPException oException ) {
			throw new AFTException("ABORT" + ":" + "Unable to call server ", oException.toString());
		}
	} // End abort

	/**
	 * Closes the connection
	 * @exception AFTException
	 */
	public final void closeConnection() throws AFTException {
		try {
 			// If a thread is still running, abort
			if( m_dataProcessor != null && m_dataThread.isAlive() ) {
				// A processor thread that is still running is told to ABORT before the control
				// socket is closed.
				m_dataProcessor.setCommand("", "", "ABORT", null, null );
			}

			close();
		} catch( IPException oException ) {
			throw new AFTException("CLOSECONNECTION" + ":" + "Unable to close socket ", oException.toString());
		}
	} // End closeConnection

	/**
	 * Requests a DataLink and then starts a thread to transfer the data over it
	 * @exception IPException
	 * @return int
	 */
	private final int requestDataLink( ) throws IPException {

		// Asks the server for a data link, starts an AFTDataProcessor thread on the returned port
		// and waits on m_luidSent. A reply that is short or has a non-numeric port yields
		// ERROR_NO_SUCCESS without creating a processor.
		trace("Calling server, requesting data link");

		// Send the Request Data Link command and the local address to
		// The server so that it can open a connection
		// NOTE: we have to include the address for NAT routers to function properly
		byte[] response = callServerReturnBytes("REQUESTSHAREDPASSIVEDATALINK " + getLocalIPAddress());

		// If the response was ok,
		if( response != null ) {

			trace("response from request data link: " + new String(response) );

			String sResponseCode = null;
			int iPort = 0;
			byte[] bLuid = null;
			try {
      			// The payload is expected as "<code> <port> <luid>". Only the first two parts are
      			// tokenized. The LUID runs to the end of the reply and is copied byte for byte, so
      			// spaces inside it do not split it.
      			StringTokenizer otr = new StringTokenizer(new String(response), " ");
				sResponseCode = otr.nextToken();
				String sThePort = otr.nextToken().toString();
				iPort = Integer.parseInt(sThePort);
				// Offset of the LUID after the return code and the port
				int icurrentOffset = sResponseCode.length() + sThePort.length() + 2;
				trace("Offset: " + icurrentOffset);

				bLuid = new byte[response.length - icurrentOffset];
				int i2=0;

				for (int i = icurrentOffset; i < response.length; i++, i2++)
					bLuid[i2] = response[i];

				trace("retluid " + bLuid);
				otr = null;
				response = null;
			}
			catch ( NoSuchElementException e) {
				trace("Request for data link return contained less elements");
				trace("Less elements: " + new String(response) );
				return AFTData.ERROR_NO_SUCCESS;
			}
			catch ( NumberFormatException e) {
				trace("Request for data link return contained invalid elements");
				trace("Invalid  elements: " + new String(response) );
				return AFTData.ERROR_NO_SUCCESS;
			}

				m_dataProcessor = new AFTDataProcessor(this, m_strServerAddress, iPort, bLuid, m_luidSent );
				trace("Data Processor created");
				m_dataProcessor.setTracing(m_fTracing);
				// m_dataThread is always set together with m_dataProcessor. closeConnection relies
				// on this when it calls isAlive.
				m_dataThread = new Thread(m_dataProcessor);
				trace("Data Processor thread starting");
				m_dataThread.start();
				// m_luidSent is shared with the processor. Resetting it makes the wait in a later
				// requestDataLink block again.
				m_luidSent.eventWait();
				m_luidSent.eventReset();
				return AFTData.SUCCESS;
		}
		else {
			trace("Request for data link return an error");
			return AFTData.ERROR_NO_SUCCESS;
		}
	}

	/**
	 * Retrieves a document from the server
	 *
	 * @param	String	source, 	The fully qualified path of the input file on the server
	 * @param	String	destination,	The fully quallified path of the output file on the client
	 * @return	int 	0  = Success
	 *                      2  = Invalid source or destination
	 *                      5  = Invalid destination
	 */
	public final int retrieveDocument(String source, String destination) throws AFTException {
		// m_strDestination is set so the processor is given the path. A destination that cannot be
		// opened returns ERROR_ACCESS_DENIED (5), and the stream is always closed afterwards.
		m_outputFile = null;
		m_strDestination = destination;
		int returnCode;

		try {
			m_outputFile = new FileOutputStream(new File(destination));
			returnCode = retrieveDocument( source, m_outputFile );
		} catch( FileNotFoundException e ) {
			trace("Invalid destination");
			returnCode = AFTData.ERROR_ACCESS_DENIED;
		} catch( IOException e ) {
			trace("Invalid destination");
			returnCode = AFTData.ERROR_ACCESS_DENIED;
		}

		if( m_outputFile != null) {
			try {
				m_outputFile.close();
			} catch( Exception _ex ) {
			} // Don't care
			m_outputFile = null;
		}


		return returnCode;
	} // end retrieveDocument

	/**
	 * Retrieves a document from the server
	 *
	 * @param	String     	  source,     The fully qualified path of the input file on the server
	 * @param	OutputStream  dest, 	  A stream for which to write the results to
	 * @return	int 	0  = Success
	 *                      2  = Invalid source or destination
	 */
    public final int retrieveDocument(String source, OutputStream dest) throws AFTException {
        // If source or destination is  not specified, return
        if( source.length() == 0 || dest == null ) {
            // Returns 2, the value of AFTData.ERROR_FILE_NOT_FOUND. A null source throws
            // NullPointerException instead.
            trace("Invalid source or destination specified");
            return 2;
        }

		m_strCommand = "RETRIEVE";
		m_strSource = source;

		int returnCode = 0;

		try {

 			//  call server with request datalink
			if( m_dataProcessor == null ) {
				// An existing processor is reused across transfers. It is torn down only after a
				// failed transfer.
				returnCode = requestDataLink();
			}

			// if the return was not "ok", we must have been connected
			// to server and bailed on retrieve
			if( returnCode != AFTData.SUCCESS ) {
 				trace("Error on retrieve command");
				// Reached only when a new link was requested and failed. No processor was created
				// in that case, so there is nothing to shut down.
				throw new AFTException( "RETRIEVEDOCUMENT: ", "error requesting data link" );
			}

 			// Now send the retrieve request
			returnCode = callServer( m_strCommand + " " + m_strSource );

			// If successful,
			if ( returnCode == AFTData.SUCCESS ) {

				// Handshake
				callServerNoOp();

				// Tell the data processor we want data
				returnCode = m_dataProcessor.setCommand( "", m_strDestination, m_strCommand, dest, null );

				// Now get status from server
				trace("Waiting for response from server for retrieve operation");
				// The server's status is read whatever the processor returned, before any abort. A
				// failing server code replaces the processor's code.
				int svrReturnCode = receiveServerReturnCode();

				if( returnCode != AFTData.SUCCESS ) {
					trace("Data Processor unsuccessfull with retrieve operation, aborting");
					abort();
				} // end of called successfully from child

				if( svrReturnCode != AFTData.SUCCESS ) {
					returnCode = svrReturnCode;
				}
			} // end of successfully requested data link from server
		} catch( IPException oException ) {
			throw new AFTException( "RETRIEVEDOCUMENT: ", oException.toString() );
		}

		// Make sure the thread is shutdown
		if( returnCode != AFTData.SUCCESS && m_dataProcessor != null ){

			// Failure path: the processor thread is stopped, joined and released, so the next
			// transfer requests a fresh data link.
			m_dataProcessor.setCommand( "", "", "ABORT", null, null );

			try{
				m_dataThread.join();
			}
			catch ( InterruptedException e) {
			}

			m_dataProcessor.destruct();
			m_dataProcessor=null;
		}

		trace( "retrieveDocument: return code: " + returnCode );
	    return returnCode;

	} // End retrieveDocument



	/**
	 * Retrieves a document from the server & returns it in a byte array
	 *
	 * @param	String     	  source,     The fully qualified path of the input file on the server
	 * @return	byte array containing file,  or null if error
	 */
    public final byte[] retrieveDocumentRaw(String source) throws AFTException {
        // If source is not specified, return
        if( source.length() == 0 ) {
            trace("Invalid source specified");
            return null;
        }

		// Same sequence as retrieveDocument, except the processor keeps the data in m_buff instead
		// of writing a stream. The result is null on any failure; the return code is only traced.
		m_strCommand = "RETRIEVE";
		m_strSource = source;

		int returnCode = 0;
		byte[] pBuffer = null;
		
		try {

 			//  call server with request datalink
			if( m_dataProcessor == null ) {
				returnCode = requestDataLink();
			}

			// if the return was not "ok", we must have been connected
			// to server and bailed on retrieve
			if( returnCode != AFTData.SUCCESS ) {
 				trace("Error on retrieve command");
				throw new AFTException( "RETRIEVEDOCUMENT: ", "error requesting data link" );
			}

 			// Now send the retrieve request
			returnCode = callServer( m_strCommand + " " + m_strSource );

			// If successful,
			if ( returnCode == AFTData.SUCCESS ) {

				// Handshake
				callServerNoOp();
				// chg the command to the raw command
				m_strCommand = AFTData.RETRIEVE_RAW;

				// Tell the data processor we want data
				returnCode = m_dataProcessor.setCommand( "", "", m_strCommand, null, null );

				// Now get status from server
				trace("Waiting for response from server for retrieve operation");
				int svrReturnCode = receiveServerReturnCode();

				if( returnCode != AFTData.SUCCESS ) {
					trace("Data Processor unsuccessfull with retrieve operation, aborting");
					abort();
				} // end of called successfully from child

				// The server was sent RETRIEVE; only the processor sees RETRIEVE_RAW. The array is
				// taken from the processor only when both sides succeeded.
				if( svrReturnCode == AFTData.SUCCESS && returnCode == AFTData.SUCCESS ) {
					// Get the data array from the DataProcessor
					pBuffer = m_dataProcessor.m_buff;
				}else if( svrReturnCode != AFTData.SUCCESS ) {
					returnCode = svrReturnCode;
				}

			} // end of successfully requested data link from server
		} catch( IPException oException ) {
			throw new AFTException( "RETRIEVEDOCUMENT: ", oException.toString() );
		}

		// Make sure the thread is shutdown
		if( returnCode != AFTData.SUCCESS && m_dataProcessor != null ){

			m_dataProcessor.setCommand( "", "", "ABORT", null, null );

			try{
				m_dataThread.join();
			}
			catch ( InterruptedException e) {
			}

			m_dataProcessor.destruct();
			m_dataProcessor=null;
		}

		trace( "retrieveDocumentRaw: return code: " + returnCode );
	    return pBuffer;

	} // End retrieveDocumentRaw


	/**
	 * Retrieves a block of a document from the server
	 *
	 * @param	String	source, 	The filename (w/o path) of input file on the server
	 * @param	byte[]	buff, 	The buffer to fill with the block
	 * @param	int	nbufoff, 	The offset in the buffer to start filling at
	 * @param	int	nbyteoff, 	The offset in the file to start reading at
	 * @param	int	nbytes, 	The number of bytes to read
	 * @return	int 	The number of bytes read, or 2 for an invalid source
	 */
    public final int retrieveBlock(String source, byte[] buff, int nbufoff,int nbyteoff, int nbytes) throws IOException {
        // If source is not specified, return
        if( source.length() == 0 ) {
            trace("Invalid source or destination specified");
            return 2;
        }

		// Fills buff from nbufoff with up to nbytes read at file offset nbyteoff. Buffer, offset
		// and length reach the processor through its fields before the request is sent. Failures
		// throw IOException rather than returning a code.
		m_strCommand = "BLOCKRETRIEVE";
		m_strSource = source;
		m_strDestination = "";

		int returnCode = 0;
 		try {

 			//  call server with request datalink
			if( m_dataProcessor == null ) {
				returnCode = requestDataLink();
			}

			// if the return was not "ok", we must have been connected
			// to server and bailed on retrieve
			if( returnCode != AFTData.SUCCESS ) {
 				trace("Error on retrieve command");

	        	// clear out the data processor's reference to the buffer
	        	if( m_dataProcessor != null ) {
	        		m_dataProcessor.m_buff = null;
	        	}
    		    throw new IOException("RETRIEVEBLOCK error requesting data link");
			}

	        // send in the buffer and byte offsets to the data processor for filling
        	m_dataProcessor.m_buff = buff;
        	m_dataProcessor.m_bufoffset = nbufoff;
        	m_dataProcessor.m_length = nbytes;

 			// Now send the retrieve request
			returnCode = callServer( m_strCommand + " " + m_strSource + " " + nbyteoff + " " + nbytes);

			if ( returnCode == AFTData.SUCCESS ) {

				// Handshake
				callServerNoOp();

				// Tell the data processor we want data
				returnCode = m_dataProcessor.setCommand(  "", m_strDestination, m_strCommand, null, null );

				// Now get status from server
				trace("Waiting for response from server for retrieve operation(BLOCKRETRIEVE)");
				int svrReturnCode = receiveServerReturnCode();

				if( returnCode != AFTData.SUCCESS ) {
					trace("Data Processor unsuccessfull with retrieve operation, aborting");
					try {
						// Errors from abort are swallowed here so the code below can still shut
						// the thread down and raise IOException.
						abort();
					} catch( Exception _e ) {
					}
				} // end of called successfully from child

				if( svrReturnCode != AFTData.SUCCESS ) {
					returnCode = svrReturnCode;
				}
			}// returnCode == AFTData.SUCCESS for blkretr
		} catch( IPException oException ) {
		        // clear out the data processor's reference to the buffer
		        if( m_dataProcessor != null ) {
		        	m_dataProcessor.m_buff = null;
		        }
			throw new IOException("RETRIEVEBLOCK: " + oException.toString() );
		}

		// Make sure the thread is shutdown
		if( returnCode != AFTData.SUCCESS && m_dataProcessor != null ){

			m_dataProcessor.setCommand( "", "", "ABORT", null, null );

			try{
				m_dataThread.join();
			}catch ( InterruptedException e) {
			}
			m_dataProcessor.destruct();
			m_dataProcessor=null;
		}

		//error check on return value
		if( returnCode != AFTData.SUCCESS ) {

       		trace("Error on retrieve command");

        	// clear out the data processor's reference to the buffer
        	if( m_dataProcessor != null ) {
        		m_dataProcessor.m_buff = null;
        	}

            throw new IOException(
                "RETRIEVEBLOCK error retrieving file (" + returnCode + ")"
          	);
        }

        // On success the processor is kept, so m_iBytesRead is still readable.
        return( m_dataProcessor.m_iBytesRead );

	} // End retrieveBlock


	/**
	 * Returns the size of the file in bytes
	 *
	 * @param	String	filename 	The filename (w/o path) of input file on the server
	 * @return	int	length		The size of the file in bytes
	 */
    public final int fileLength(String source) throws IOException {
        // Sends BLOCKRETRIEVE with offset 0, length 0 and a null buffer. The result is whatever
        // the processor reports in m_iBytesRead for that request.
        return( retrieveBlock(source,null,0,0,0) );
    } // End fileLength


	/**
	 * Stores a document on the server. Waits till a return command is
	 * received.
	 *
	 * @param	String	source, 	The fully qualified path of the input file on the client
	 * @param	String	destination,	The fully qualified path of the output file on the server
	 * @return	int 	0  = Success
	 *			2 = Invalid source or destination
	 *			5 = Invalid source
	 */
	public final int storeDocument(String Source, String Destination) throws AFTException {
		FileInputStream 	inFile = null;
		int 				rcd = 0;

    	// m_strSource is stored so the stream overload passes it to the processor. Anything that
    	// is not a regular file, or cannot be opened, returns ERROR_ACCESS_DENIED (5). The input
    	// stream is always closed afterwards.
    	m_strSource = Source;

    	try {
			File File = new File(Source);

			// Make sure we have a valid compatible source
			if( !File.isFile() ) {
				trace("Invalid source");
				rcd = AFTData.ERROR_ACCESS_DENIED;
			} else {

        		inFile = new FileInputStream( File );

				rcd = storeDocument( inFile, Destination );
			}
		} catch( FileNotFoundException e ) {
			trace("Invalid source");
			rcd = AFTData.ERROR_ACCESS_DENIED;
		} catch( IOException e ) {
			trace("Invalid source");
			rcd = AFTData.ERROR_ACCESS_DENIED;
		}

		if( inFile != null )
        	try { inFile.close(); } catch( Exception _ex ) {} // Don't care
     	inFile = null;

   		return rcd;

	} // End storeDocument

	/**
	 * Stores a document on the server
	 *
	 * @param	InputStream 	source, 	A stream for which to read data from
	 * @param	String		destination,	The filename (w/o path) of the output file on the server
	 * @return	int 	0  = Success
	 *			2      = Invalid source or destination
	 */
	public final int storeDocument(InputStream source, String destination) throws AFTException {
		// A null stream or an empty destination returns 2; a null destination throws. The
		// processor receives the stream and whatever m_strSource currently holds.
		int returnCode = 0;

		// If source or destination is  not specified, return
		if( source == null || destination.length() == 0 ) {
			trace("Invalid source or destination specified");
			return 2;
		}

		m_strCommand = "STOREWITHCRC";
		m_strDestination = destination;

		try {

 			//  call server with request datalink
			if( m_dataProcessor == null ) {
				returnCode = requestDataLink();
			}

			// if the return was not "ok", we must have been connected
			// to server and bailed on store request
			if( returnCode != AFTData.SUCCESS ) {
 				trace("Error on store command");
				throw new AFTException( "STOREDOCUMENT: ", "error requesting data link" );
			}

 			// Now send the store request
			returnCode = callServer( m_strCommand + " " + m_strDestination );

			// If successful,
			if ( returnCode == AFTData.SUCCESS ) {

				// Handshake
				callServerNoOp();

				// Tell the data processor we want to send data
				returnCode = m_dataProcessor.setCommand( m_strSource, "", m_strCommand, null, source );

				// Now get status from server
				trace("Waiting for response from server for retrieve operation");
				int svrReturnCode = receiveServerReturnCode();

				if( returnCode != AFTData.SUCCESS ) {
					trace("Data Processor unsuccessfull with store operation, aborting");
					abort();
				} // end of called successfully from child

				if( svrReturnCode != AFTData.SUCCESS ) {
					returnCode = svrReturnCode;
				}
			} // end of successfully requested data link from server
		} catch( IPException oException ) {
			throw new AFTException( "STOREDOCUMENT: ", oException.toString() );
		}

		// Make sure the thread is shutdown
		if( returnCode != AFTData.SUCCESS && m_dataProcessor != null ){

			m_dataProcessor.setCommand( "", "", "ABORT", null, null );

			try{
				m_dataThread.join();
			}
			catch ( InterruptedException e) {
			}

			m_dataProcessor.destruct();
			m_dataProcessor=null;
		}

		trace( "storeDocument: return code: " + returnCode );
		return returnCode;
	} // End storeDocument

	/**
	 * Stores a document on the server
	 *
	 * @param	byte array	source, 	A byte array of data to store
	 * @param	String		destination,	The filename (w/o path) of the output file on the server
	 * @return	int 	0  = Success
	 *			2      = Invalid source or destination
	 */
	public final int storeDocumentRaw(byte[] source, String destination) throws AFTException {
		int returnCode = 0;

		// If source or destination is  not specified, return
		if( source == null ) {
			// A null array, an empty array and an empty destination all return 2.
			trace("Invalid source specified");
			return 2;
		}
		
		if( source.length == 0 || destination.length() == 0 ) {
			trace("Invalid source or destination specified");
			return 2;
		}
		
		// The server is asked for STOREWITHCRC. The processor is then switched to STORE_RAW and
		// reads the bytes from m_buff, which is set before setCommand.
		m_strCommand = "STOREWITHCRC";
		m_strDestination = destination;

		try {

 			//  call server with request datalink
			if( m_dataProcessor == null ) {
				returnCode = requestDataLink();
			}

			// if the return was not "ok", we must have been connected
			// to server and bailed on store request
			if( returnCode != AFTData.SUCCESS ) {
 				trace("Error on store command");
				throw new AFTException( "STOREDOCUMENT: ", "error requesting data link" );
			}

 			// Now send the store request
			returnCode = callServer( m_strCommand + " " + m_strDestination );

			// If successful,
			if ( returnCode == AFTData.SUCCESS ) {

				// Handshake
				callServerNoOp();

				// put ref to byte array in data processor obj
				m_dataProcessor.m_buff = source;
				// chg the command to the raw command
				m_strCommand = AFTData.STORE_RAW;

				// Tell the data processor we want to send data
				returnCode = m_dataProcessor.setCommand( "", "", m_strCommand, null, null );

				// Now get status from server
				trace("Waiting for response from server for retrieve operation");
				int svrReturnCode = receiveServerReturnCode();

				if( returnCode != AFTData.SUCCESS ) {
					trace("Data Processor unsuccessfull with store operation, aborting");
					abort();
				} // end of called successfully from child

				if( svrReturnCode != AFTData.SUCCESS ) {
					returnCode = svrReturnCode;
				}
			} // end of successfully requested data link from server
		} catch( IPException oException ) {
			throw new AFTException( "STOREDOCUMENT: ", oException.toString() );
		}

		// Make sure the thread is shutdown
		if( returnCode != AFTData.SUCCESS && m_dataProcessor != null ){

			m_dataProcessor.setCommand( "", "", "ABORT", null, null );

			try{
				m_dataThread.join();
			}
			catch ( InterruptedException e) {
			}

			m_dataProcessor.destruct();
			m_dataProcessor=null;
		}

		trace( "storeDocument: return code: " + returnCode );
		return returnCode;
	} // End storeDocumentRaw

	/**
	 * Deletes a document on the server. Waits till a return command is
	 * received.
	 *
	 * @param	String	file, 	The fully qualified path of the file to be deleted on the server
	 * @return	int 	0  = Success
	 *			1 = Invalid file
	 */
	public final int deleteDocument(String nsFile) throws AFTException {
		// No data link is used: delete is a single command and reply on the control connection. An
		// empty path returns 1 (ERROR_NO_SUCCESS) before anything is sent.
		int returnCode = 1;

		m_strCommand = "DELETE";
		m_strSource = nsFile;
		m_strDestination = "";

		// If source is  not specified, return
		if( nsFile.length() == 0 ) {
			trace("Invalid source specified");
			return 1;
		}

		try {
		   returnCode = callServer( m_strCommand + " " + m_strSource );
		} catch( IPException oException ) {
			throw new AFTException( "RETRIEVEDOCUMENT: ", oException.toString() );
		}

		trace( "DeleteDocument: return code: " + returnCode );
		return returnCode;

	} // End deleteDocument

} // End AFTClient
