package com.milavik.awd.aft;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * The AFTClient class contains methods to interface to an Automated File Transfer Server.
 * <b>Example 1:</b>
 * <pre>
 * 
 *	class myClient {
 *  	public myClient() {
 *			try {
 *	  			AFTClient client = new AFTClient("127.0.0.1", 2000);
 *	 	 		// Retrieve file
 *				client.retrieveDocument("<user id>", "<password>", "ftp://127.0.0.1/padgrams/PadgramA.pdg", new FileOutputStream("/bank/PadgramB.pdg"));
 *				// Store file
 *				client.storeDocument("<user id>", "<password>", "ftp://127.0.0.1/padgrams/PadgramB.pdg", new FileInputStream("padgrams/PadgramA.pdg"));
 *	 	 		// Delete file
 *				client.deleteDocument("<user id>", "<password>", new AFTURL("ftp://127.0.0.1/padgrams/PadgramB.pdg"));
 *			}
 *			catch (Exception e) {
 *			}
 *		}
 *	}
 * </pre>
 *	
 * <b>Example 2:</b>
 * <pre>
 *	class myClient {
 *		public myClient() { 
 *			try {
 *	  			AFTClient client = new AFTClient(); 
 *	  			client.setupSocket("203.0.113.3", 2000);
 *	            // Login
 *    			client.login("<user id>", "<password>");
 *	            // Retrieve file
 *				client.retrieveDocument("pgrm/pgmsport/PadgramA.pdg", "/bank/PadgramB.pdg");
 * 	 	 		// Store file
 *				client.storeDocument("pgrm/pgmsport/PadgramA.pdg","padgrams/PadgramB.pdg");
 *	 	 		// Deleting file
 *				client.deleteDocument("pgrm/pgmsport/PadgramA.pdg");
 *	 	 		// Close data connection
 *				client.closeConnection();
 *	 	 		// Logout
 *				client.logout();
 *			} catch (Exception e) {
 *			}
 *		}
 *	}
 * </pre>
 */
public class AFTClient extends IPClientService {

	private String							m_serverAddress					= "";
	private int									m_serverIPPort;

	private String							m_command;
	private String							m_source;
	private String							m_destination						= "";

	private OutputStream				m_outputFile;

	private Thread							m_dataThread;
	private AFTDataProcessor		m_dataProcessor					= null;
	private jevent							m_luidSent;

	private SecurityManager			m_security;

	/**
	 * Port used when the first command needs a connection and no server address is known.
	 */
	private final int						DEFAULT_PORT						= 2000;

	/**
	 * Constructor.  The connection to localhost, default AFT port, is set up on first use.
	 * @throws IPException - network error
	 */
	public AFTClient() throws IPException {

		super();
		// Event the data processor signals once it has sent its luid. requestDataLink blocks on
		// it.
		m_luidSent = new jevent();
		// Keep the installed security manager
		m_security = System.getSecurityManager();

		// This constructor opens no socket; the first command connects to the local host on the
		// default port.
		trace("AFTClient instantiated");
	}

	/**
	 * Constructor.
	 * @param address - address of AFT host server.
	 * @param port - port of AFT host.
	 * @throws IPException
	 */
	public AFTClient(String address, int port) throws IPException {

		// Records the target so later default-connection checks see a known address and do not
		// fall back to the local host.
		super(address, port);
		// Initialize information
		m_serverAddress = address;
		m_serverIPPort = port;
		m_luidSent = new jevent();

		// Keep the installed security manager
		m_security = System.getSecurityManager();

		trace("address " + m_serverAddress);

	}

	/**
	 * Destroy client and finalize data for GC method.
	 */
	public void destruct() {
		// Errors are ignored because every field is nulled afterwards anyway. The object cannot be
		// used after this.
		try {
			closeConnection();
		}
		catch (Exception ex) {
		//nulling stuff out, so don't care if have an error condition on a nulled connection.
		}
		m_serverAddress = null;
		m_command = null;
		m_source = null;
		m_destination = null;
		m_outputFile = null;
		m_dataThread = null;

		// null the data processor object
		m_dataProcessor = null;
		m_luidSent = null;
		m_security = null;

	}

	/**
	 * Call command on server
	 * @param command
	 * @throws IPException
	 * @return
	 */
	private int callServer(String command) throws IPException {

		// Sends one command and returns the integer in the first space-separated token of the
		// reply.
		String sServerReceive;

		// do not write login credentials to the trace
		trace("Sending to server " + (command.startsWith("LOGIN ") ? "LOGIN" : command));
		sendData(command + " ");
		trace("Receiving response");
		sServerReceive = receiveData();
		// Stays 1 for an empty reply. A non-numeric first token makes parseInt throw
		// NumberFormatException, which is not caught here.
		int rc = 1;

		StringTokenizer st = new StringTokenizer(sServerReceive, " ");

		try {
			rc = Integer.parseInt(st.nextToken());
		}
		catch (NoSuchElementException nsee) {
		}

		st = null;

		trace("Response return code " + rc);

		trace("Response text " + sServerReceive);

		trace("Returning from callServer");

		return rc;
	}

	/**
	 * Sends an empty message and reads no reply. The retrieve, block-retrieve and store flows send
	 * it after the server accepts a transfer command and before handing off to the data processor.
	 */
	private int callServerNoOp() throws IPException {

		trace("Sending to server noop");
		sendData("");
		trace("Returning from noop call");
		return 0;
	}

	private String callServerReturn(String command) throws IPException {
		// Decodes with the platform default charset, so non-ASCII reply bytes may change.
		return new String(callServerReturnBytes(command));
	}

	/**
	 * Returns the reply with its leading return code and the following space removed, or null when
	 * the code is not 0 or the reply is empty.
	 */
	private byte[] callServerReturnBytes(String command) throws IPException {

		byte[] abServerReceive;
		String sCode;

		trace("Sending to server " + command);
		sendData(command + " ");
		abServerReceive = receiveDataBytes();
		int rc = 1;

		StringBuffer sbuf = new StringBuffer(abServerReceive.length * 2);
		for (int i = 0; i < abServerReceive.length; i++) {
			// Negative bytes print as 8 hex digits and small ones as a single digit, so this trace
			// is not a fixed-width dump.
			sbuf.append(Integer.toHexString(abServerReceive[i]));
		}
		trace(sbuf.toString());
		sbuf = null;

		String received = new String(abServerReceive);

		StringTokenizer st = new StringTokenizer(received, " ");
		ByteArrayOutputStream outputstream = null;
		try {
			sCode = st.nextElement().toString();
			rc = Integer.parseInt(sCode);
			//first item is not an integer so must be an invalid return code
			if (rc != 0)
				return null;
			else {
				outputstream = new ByteArrayOutputStream();
				// Copies everything after "<code> ". For example, "0 2001 XYZ" yields "2001 XYZ".
				// The offset assumes a single space after the code.
				outputstream.write(abServerReceive, sCode.length() + 1, abServerReceive.length - sCode.length() - 1);
			}
		}
		catch (NoSuchElementException nsee) {
			//do nothing, just do not have a return code
		}

		st = null;

		trace("Response return code " + rc);

		// This concatenates the array reference, not its contents.
		trace("Response text " + abServerReceive);

		trace("Returning from callServer");
		received = null;
		abServerReceive = null;
		sCode = null;

		if (outputstream == null) {
			//no return code in the response
			return null;
		}
		byte[] buff = outputstream.toByteArray();
		outputstream = null;
		abServerReceive = null;
		return buff;
	}

	private String receiveServer() throws IPException {
		String sServerReceive;

		trace("Receiving from server");
		sServerReceive = receiveData();
		return sServerReceive;
	}

	/**
	 * Reads one reply without sending anything. It collects the server's final status after a data
	 * transfer.
	 */
	private int receiveServerReturnCode() throws IPException {

		String sServerReceive;

		trace("Receiving response for return code");
		sServerReceive = receiveData();
		// 1 means the reply was empty, so a blank reply counts as failure.
		int rc = 1;

		StringTokenizer st = new StringTokenizer(sServerReceive, " ");

		try {
			rc = Integer.parseInt(st.nextToken());
		}
		catch (NoSuchElementException nsee) {
		}

		st = null;

		trace("Response return code " + rc);

		trace("Response text " + sServerReceive);

		trace("Returning from callServer");

		return rc;

	}

	/**
	 * Login to AFT Server
	 * @param userID
	 * @param password
	 * @throws AFTException
	 */
	public synchronized void login(String userID, String password) throws AFTException {

		try {
			// connect to the default server if not yet connected
			validateConnection();
			// Call server
			callServer("LOGIN " + userID + " " + password);
		}
		catch (Exception ex) {
			// Every failure, including a failure to connect, surfaces as AFTException. The reply
			// code from LOGIN is discarded, so a rejected login does not throw here.
			throw new AFTException("LOGIN:Unable to call server ", ex.toString());
		}
	}

	/**
	 * This method validates connection for the LOGIN command.
	 */
	private void validateConnection() throws Exception {

		// Only connects when there is no connection and no known address. With an address set and
		// no connection, it does nothing, and the later send fails.
		try {
			// Go local, as default, when not connected and no server address is known
			if (isConnected() == false && (m_serverAddress == null || m_serverAddress.length() < 1)) {
				//don't have a server address or no socket defined yet
				//so default to local host

				//so setup socket 
				setupSocket("127.0.0.1", DEFAULT_PORT);
			}
		}
		catch (Exception ex) {
			throw ex;
		}

	}

	/**
	 * This method validates the connection depending on passed in information
	 * 
	 * @param sAddress
	 * @param iPort
	 */
	private void validateConnection(String sAddress, int iPort) throws Exception {
		// True when the existing socket already matches the target, so it is reused.
		boolean bConnect = false;
		try {
			// Resolves the name so it can be compared with the connected socket's numeric address.
			// An unknown host throws UnknownHostException.
			InetAddress address = InetAddress.getByName(sAddress);
			String hostAddress = address.getHostAddress();

			if (isConnected()) {
				//already have a connected socket
				//check out what address and port it is connected to.
				if (getConnectedAddress().equals(hostAddress) && getConnectedPort() == iPort) {
					//same connection so just continue on processing with what we have.
					trace("Socket already connected to " + sAddress + ":" + iPort);
					bConnect = true;
				} else {
					//have a connected socket that is not the IP address or port number
					//of the passed in address to connect to, 
					//so close the socket and start over.
					trace("Socket is connected to different IP Address or port");
					// This also stops any live data processor through closeConnection.
					closeConnection();
				}
			} 
			// A new socket makes the old data link invalid. It is dropped so that the next
			// transfer requests a fresh one.
			if (bConnect == false) {
				//do not have a connected or open drop through on an error condition, 
				//release the data link object, so that it is nulled out
				m_dataProcessor = null;
				trace("Attempting to connect socket to " + sAddress + ":" + iPort);
				//so setup socket 
				setupSocket(sAddress, iPort);
			}
		}catch (Exception ex) {
			throw ex;
		} 

	}

	/**
	 * Logout from AFT Server
	 * @throws AFTException
	 */
	public synchronized void logout() throws AFTException {
		try {
			// The reply code is ignored. Only transport errors are reported.
			callServer("LOGOUT ");

		}
		catch (IPException ex) {
			throw new AFTException("LOGOUT:Unable to call server ", ex.toString());
		}

	}

	/**
	 * Abort current transfer
	 * @throws AFTException
	 */
	private void abort() throws AFTException {

		try {

			// The link is dropped before the ABORT is sent, so the next transfer requests a new
			// data link. The thread is not joined here.
			m_dataProcessor = null;

			trace("calling server with the abort");

			int rc = callServer("ABORT ");

			trace("Response from abort " + rc);
		}
		catch (IPException ex) {
			throw new AFTException("ABORT:Unable to call server ", ex.toString());
		}
	}

	/**
	 * Close the connection with the AFT Server
	 * @throws AFTException
	 */
	public synchronized void closeConnection() throws AFTException {
		try {
			// m_dataThread is set together with m_dataProcessor in requestDataLink, so it is
			// non-null here.
			if ((m_dataProcessor != null) && (m_dataThread.isAlive() == true)) {
				// terminate the data processor thread
				m_dataProcessor.setCommand("", "", "ABORT", null, null);
			}
			// Closes the control connection after telling any running data processor to abort.
			if (isConnected()) {
				// close the control connection and data link
				close();
			}
		}
		catch (IPException ex) {
			throw new AFTException("CLOSECONNECTION:Unable to close socket ", ex.toString());
		}
	}

	/**
	 * Returns 0 when a data processor is running and has sent its luid, or 1 when the reply is
	 * missing or malformed.
	 */
	private int requestDataLink() throws IPException {
		int rc = 0;
		// call server to talk to host requesting data link
		// call server...get return

		trace("Calling server, requesting data link");

		// Successful reply body after the code is "<port> <luid bytes>". The luid is taken as raw
		// bytes, not as text.
		byte[] retval = callServerReturnBytes("REQUESTSHAREDPASSIVEDATALINK " + getLocalIPAddress());

		if (retval != null) {

			trace("response from request data link: " + new String(retval));

			int retport;
			byte[] retluid;
			StringTokenizer st = null;

			try {
				//string tokenize it
				st = new StringTokenizer(new String(retval), " ");
				// retval has already had its return code stripped, so this first token is the
				// port and the luid follows it after one space.
				String sPort = st.nextToken().toString();
				retport = Integer.parseInt(sPort);
				//NOW calculate out the luid from the return array 
				int retpos = sPort.length() + 1;
				//now have the position to start looking for the luid

				trace("Offset: " + retpos);

				// Zero-length when nothing follows. An offset past the end gives a negative size
				// and throws NegativeArraySizeException, which is not caught here.
				retluid = new byte[retval.length - retpos];

				int getnumber = 0;
				for (int i = retpos; i < retval.length; i++, getnumber++) {
					retluid[getnumber] = retval[i];
				}

				// This concatenates the array reference, not its bytes.
				trace("retluid " + retluid);

			}
			catch (NoSuchElementException nsee) {
				trace("Request for data link return contained less elements");
				trace("Less elements: " + new String(retval));
			return 1;
			}
			catch (NumberFormatException nfe) {
				trace("Request for data link return contained invalid elements");
				trace("Invalid  elements: " + new String(retval));
				return 1;
			}

			st = null;
			retval = null;

			// create the data processor for the returned port and luid
			// use the connected server when no server address has been stored
			String dataAddress = (m_serverAddress == null || m_serverAddress.length() < 1) ? getConnectedAddress() : m_serverAddress;
			m_dataProcessor = new AFTDataProcessor(this, dataAddress, retport, retluid, m_luidSent);

			trace("Data Processor created");

			// pass tracing flag to data processor
			m_dataProcessor.setTracing(this.m_tracing);
			// get data processor running
			m_dataThread = new Thread(m_dataProcessor);

			trace("Data Processor thread starting");

			m_dataThread.start();

			//wait for luid to be sent
			m_luidSent.eventWait();
			// Reset so the next data link waits for its own signal and not this one.
			m_luidSent.eventReset();

			rc = 0;
		}
		else {
			trace("Request for data link return an error");
			rc = 1;
		}

		return rc;

	}

	/**
	 * Retrieves a file from an AFT server, specified as an FTP url, and saves it to a java OutputStream on the client.
	 * @param userid - user id
	 * @param password - password for user id
	 * @param sourcePath - path for source document.  Should include path to user bank.
	 * @param stream - java OutputStream to save retrieved file.
	 * @throws AFTException 
	 * @return 0 if successful, otherwise, error code
	 */
	public synchronized int retrieveDocument(String userid, String password, String sourcePath, OutputStream stream) throws AFTException {

		int rc = -1;
		AFTURL url = null;

		try {

			url = new AFTURL(sourcePath);

		}
		catch (Exception e) {
			throw new AFTException("RETRIEVEDOCUMENT: ", e.toString());
		}

		rc = retrieveDocument(userid, password, url, stream);

		return rc;
	}

	/**
	 * Retrieves a file from an AFT server, specified as an FTP url, and saves it to a java OutputStream on the client.
	 * @param userid - user id
	 * @param password - password for user id
	 * @param sourcePath - AFTURL object for source document.  Should include path to user bank.
	 * @param stream - java OutputStream to save retrieved file.
	 * @throws AFTException 
	 * @return 0 if successful, otherwise, error code
	 */
	public synchronized int retrieveDocument(String userid, String password, AFTURL sourcePath, OutputStream stream) throws AFTException {

		int rc = -1;

		// sourcePath is dereferenced here, before the null check below.
		trace("HOST=" + sourcePath.getHost());
		trace("PORT=" + sourcePath.getPort());
		trace("PATH=" + sourcePath.getPath());

		// A null userid or password throws NullPointerException instead of returning 1.
		if (userid.trim().length() == 0 || password.trim().length() == 0 || sourcePath == null) {
			trace("Invalid Input Information");
			return 1;
		}
		try {
			// Save AFT settings from FTP URL
			m_serverAddress = sourcePath.getHost();
			m_serverIPPort = sourcePath.getPort();

			trace("Validating Connection");

			// connect up
			validateConnection(m_serverAddress, m_serverIPPort);

			//trytologin
			trace("Logging in");

			login(userid, password);

			// Retrieve document

			String filepath = sourcePath.getPath();
			// AFT paths are relative, so one leading slash from the URL path is dropped.
			if (filepath.startsWith("/")) {
				filepath = filepath.substring(1);
			}

			trace("Retrieveing document " + filepath);

			rc = retrieveDocument(filepath, stream);
		}
		catch (Exception e) {
			throw new AFTException("RETRIEVEDOCUMENT: ", e.toString());
		}
		return rc;
	}

	/**
	 * Retrieves a file from an AFT server and saves it to the client.
	 * @param source - path for source document.  Should include path to user bank.
	 * @param destination - path for destination document.  Should include path to user webrunner bank.
	 * @throws AFTException 
	 * @return 0 if successful, otherwise, error code
	 */
	public synchronized int retrieveDocument(String source, String destination) throws AFTException {

		// The file is created or truncated before any transfer, so a failed retrieve can leave it
		// empty.
		m_outputFile = null;
		m_destination = destination;

		int ret = 0;

		try {
			m_outputFile = new FileOutputStream(new File(m_destination));
			ret = retrieveDocument(source, m_outputFile);
		}
		catch (FileNotFoundException fnf) {
			//invalid output file specified
			trace("invalid destination");
			// 5 marks a destination that cannot be opened, separate from the server and data-link
			// codes.
			ret = 5;
		}

		if (m_outputFile != null) {
			//make sure the output file is closed.
			try {
				m_outputFile.close();
			}
			catch (Exception ex) {
				//ignore error
			}
			m_outputFile = null;
		}

		return ret;

	}

	/**
	 * Retrieves a file from an AFT server and saves it to the client.
	 * @param source - path for source document.  Should include path to user bank.
	 * @param stream - java OutputStream to save retrieved file.
	 * @throws AFTException 
	 * @return 0 if successful, otherwise, error code
	 */
	public synchronized int retrieveDocument(String source, OutputStream stream) throws AFTException {

		int serverReturnCode;

		// 2 is the local code for a missing source or stream. A null source throws
		// NullPointerException.
		if (source.length() == 0 || (stream == null)) {
			trace("invalid source or destination specified");
			return 2;	// Invalid source file
		}

		m_command = "RETRIEVE";
		m_source = source;

		int returnCode = 0;
		try {

			// connect to the default server if not yet connected
			validateConnection();

			// An existing data link is reused across transfers. A new one is requested only after
			// it has been dropped.
			if (m_dataProcessor == null) {
				//if previous data link is null
				returnCode = requestDataLink();
			}

			//note at this point if return code is not zero
			//will need to close out data link some how

			if (returnCode == 0) {

				// return code of 0 returned, so can call server
				returnCode = callServer(m_command + " " + m_source);

				if (returnCode == 0) {
					// The server must accept RETRIEVE before the data processor starts receiving.
					callServerNoOp();
					//okay to continue
					returnCode = m_dataProcessor.setCommand("", m_destination, m_command, stream, null);
					// receive back from host server that it's done.
					trace("Waiting for response from server for retrieve operation");

					// The final status is always read, even when the data processor failed, so the
					// next control reply stays in step.
					serverReturnCode = receiveServerReturnCode();

					if (returnCode != 0) {
						//need to kill data link because there was an internal error

						trace("Data Processor unsuccessfull with retrieve operation, aborting");

						abort();
					}

					// A non-zero server code takes precedence over the data processor result.
					if (serverReturnCode != 0) {
						//then do not return a good return code at all.
						//replace the processor return code with the return code from the server
						returnCode = serverReturnCode;
					}

				} 
			} else {
				trace("Error on retrieve command");
				// Thrown inside the try, so the catch below wraps it again, and the message ends
				// up nested.
				throw new AFTException("RETRIEVEDOCUMENT: ", "error requesting data link");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			throw new AFTException("RETRIEVEDOCUMENT: ", e.toString());
		}

		// On failure the data thread is stopped and joined before being discarded, so the next
		// call starts a new link. The interrupt from join is swallowed.
		if (returnCode != 0 && m_dataProcessor != null) {
			//need to close out data link some how
			//data link is closed, but not deleted because could be a connect error.
			//link is cleaned up on the next called pass to retrieve document
			m_dataProcessor.setCommand("", "", "ABORT", null, null);
			// before deleting we must make sure our thread has ended
			try {
				// join actually suspends this thread until thread "m_dataThread" terminates
				m_dataThread.join();
			}
			catch (InterruptedException e) {
			}
			//now have a dead thread so can set the dataprocessor to null
			m_dataProcessor.destruct();
			m_dataProcessor = null;
		}
		trace("retrieveDocument: return code: " + returnCode);
		return returnCode;
	}

	/**
	 * Retrieves a file block from an AFT server into the given buffer.
	 * return the actual bytes read by the underlying data processor object in the native java IO
	 * read contract for thrown exceptions on IO processing.
	 * @param source - path for source document.  Should include path to user bank.
	 * @param buff - buffer to read data into
	 * @param offset - offset to start buffer
	 * @param position - position in the file to start reading
	 * @param length - max length to read
	 * @throws IOException 
	 * @return number of bytes actually read
	 */
	public synchronized int retrieveBlock(String source, byte[] buff, int offset, int position, int length) throws IOException {

		int serverReturnCode;

		// Validation failure returns 2, which callers of this IOException-style API will take as 2
		// bytes read.
		if (source.length() == 0) {
			trace("invalid source or destination specified");
			return 2;	// Invalid source file
		}
		m_command = "BLOCKRETRIEVE";
		m_source = source;
		m_destination = "";

		int returnCode = 0;
		try {

			// connect to the default server if not yet connected
			validateConnection();

			if (m_dataProcessor == null) {
				//if previous data link is null
				returnCode = requestDataLink();
			}

			//note at this point if return code is not zero
			//will need to close out data link some how

			if (returnCode == 0) {

				//now setup buffer transfer
				m_dataProcessor.m_buff = buff;
				// The buffer target must be set before the command, because the data processor
				// writes into it during setCommand.
				m_dataProcessor.m_bufoffset = offset;
				m_dataProcessor.m_length = length;
				// return code of 0 returned, so can call server
				returnCode = callServer(m_command + " " + m_source + " " + position + " " + length);

				if (returnCode == 0) {
					callServerNoOp();
					//okay to continue
					returnCode = m_dataProcessor.setCommand("", m_destination, m_command, null, null);
					// now have bytes in the buffer for reading by user program
					// receive back from host server that it's done.
					trace("Waiting for response from server for retrieve operation(BLOCKRETRIEVE)");

					serverReturnCode = receiveServerReturnCode();

					if (returnCode != 0) {
						//need to kill data link because there was an internal error

						trace("Data Processor unsuccessfull with retrieve operation, aborting");

						try {
							abort();
						}
						catch (Exception e) {
							//ignore error because the communication line is rooted
						}

					}

					if (serverReturnCode != 0) {
						//then do not return a good return code at all.
						//replace the processor return code with the return code from the server
						returnCode = serverReturnCode;
					}

				} 
			} else {
				trace("Error on retrieve command");
				if (m_dataProcessor != null) {
					m_dataProcessor.m_buff = null;
				}
				// Thrown inside the try, so the catch below wraps it as a nested IOException.
				throw new IOException("RETRIEVEBLOCK error requesting data link");
			}
		}
		catch (Exception e) {
			// Clears the caller's buffer reference so that a reused data processor does not write
			// into it later.
			if (m_dataProcessor != null) {
				m_dataProcessor.m_buff = null;
			}
			throw new IOException("RETRIEVEBLOCK: " + e.toString());
		}

		if (returnCode != 0 && m_dataProcessor != null) {
			//need to close out data link some how
			//data link is closed, but not deleted because could be a connect error.
			//link is cleaned up on the next called pass to retrieve document
			m_dataProcessor.setCommand("", "", "ABORT", null, null);
			// before deleting we must make sure our thread has ended
			try {
				// join actually suspends this thread until thread "m_dataThread" terminates
				m_dataThread.join();
			}
			catch (InterruptedException e) {
			}
			//now have a dead thread so can set the dataprocessor to null
			m_dataProcessor.destruct();
			m_dataProcessor = null;
		}
		// Any non-zero code becomes an IOException, matching the InputStream read contract.
		if (returnCode != 0) {
			trace("Error on retrieve command");
			if (m_dataProcessor != null) {
				m_dataProcessor.m_buff = null;
			}
			throw new IOException("RETRIEVEBLOCK error retrieving file (" + returnCode + ")");
		}
		// Reached only on success, when the data processor still exists. The value is the byte
		// count it reports.
		return m_dataProcessor.m_bytesread;
	}

	/**
	 * Retrieves a file and determine its length.
	 * @param source - path for source document.  Should include path to user bank.
	 * @throws IOException 
	 * @return number of bytes reported by the data processor
	 */
	public synchronized int fileLength(String source) throws IOException {

		// A null buffer with length 0 asks only for the size. The length comes back as the
		// reported byte count.
		return retrieveBlock(source, null, 0, 0, 0);
	}

	/**
	 * Sends a file to the AFT Server, specified as an FTP URL, contents provided in an java InputStream.
	 * @param userid - user id
	 * @param password - password for user id
	 * @param destinationPath - FTP url for destination document.
	 * @param datasrc - java InputStream with the document contents.
	 * @throws AFTException 
	 * @return 0 if successful, otherwise, error code
	 */
	public synchronized int storeDocument(String userid, String password, String destinationPath, InputStream datasrc) throws AFTException {

		AFTURL url = null;
		int rc = -1;

		try {
			url = new AFTURL(destinationPath);
		}
		catch (Exception e) {
			throw new AFTException("STOREDOCUMENT: ", e.toString());
		}

		rc = storeDocument(userid, password, url, datasrc);

		return rc;
	}

	/**
	 * Sends a file to the AFT Server, specified as an FTP URL, contents provided in an java InputStream.
	 * @param userid - user id
	 * @param password - password for user id
	 * @param sourcePath - AFTURL object for destination document.
	 * @param datasrc - java InputStream with the document contents.
	 * @throws AFTException 
	 * @return 0 if successful, otherwise, error code
	 */
	public synchronized int storeDocument(String userid, String password, AFTURL sourcePath, InputStream datasrc) throws AFTException {

		int rc = -1;

		if (userid.trim().length() == 0 || password.trim().length() == 0 || sourcePath == null) {
			trace("Invalid Input Information");
			return 1;
		}
		try {
			// available() of 0 is taken as empty or missing input, even for streams that could
			// still deliver data.
			if (datasrc.available() <= 0) {
				trace("Invalid source path");
				return 1;
			}

			// Save AFT settings from FTP URL
			m_serverAddress = sourcePath.getHost();
			m_serverIPPort = sourcePath.getPort();

			trace("Validating Connection");

			// connect up
			validateConnection(m_serverAddress, m_serverIPPort);

			//trytologin
			trace("Logging in");
			login(userid, password);

			// Send document
			String filepath = sourcePath.getPath();
			if (filepath.startsWith("/")) {
				filepath = filepath.substring(1);
			}

			trace("Storing document to " + filepath);

			rc = storeDocument(datasrc, filepath);

		}
		catch (Exception e) {
			throw new AFTException("STOREDOCUMENT: ", e.toString());
		}

		return rc;
	}

	/**
	 * Sends a local file to the AFT Server.
	 * @param source - path for source document.
	 * @param destination - path for destination document.  Should include path to user webrunner bank.
	 * @throws AFTException 
	 * @return 0 if successful, otherwise, error code
	 */
	public synchronized int storeDocument(String source, String destination) throws AFTException {

		int rc = 0;
		// Passed to the data processor as the source name in the stream-based store.
		m_source = source;

		FileInputStream inputFile = null;

		try {

			File inputfile = new File(source);

			if (inputfile.isFile() == false) {
				//invalid source specified
				trace("invalid source");
				// 5 marks a local source that is missing or not a regular file.
				rc = 5;
			}
			else {

				inputFile = new FileInputStream(inputfile);

				rc = storeDocument(inputFile, destination);
			}
		}
		catch (FileNotFoundException fnf) {
			//invalid source specified
			trace("invalid source");
			rc = 5;
		}

		if (inputFile != null) {
			//make sure the source file is closed.
			try {
				inputFile.close();
			}
			catch (Exception ex) {
				//ignore error
			}

			inputFile = null;
		}
		source = null;

		return rc;
	}

	/**
	 * Sends a file to the AFT Server, contents provided in an java InputStream.
	 * @param inputFile - java InputStream for source document.
	 * @param destination - path for destination document.  Should include path to user webrunner bank.
	 * @throws AFTException 
	 * @return 0 if successful, otherwise, error code
	 */
	public synchronized int storeDocument(InputStream inputFile, String destination) throws AFTException {

		int returnCode = 0;
		int serverReturnCode = 0;
		if (inputFile == null || destination.length() == 0) {
			trace("invalid source or destination specified");
			return 2;	// Invalid sourcefile
		}

		// The server is asked to store with a CRC check on the received data.
		m_command = "STOREWITHCRC";
		m_destination = destination;

		try {

			// connect to the default server if not yet connected
			validateConnection();

			if (m_dataProcessor == null) {
				//if previous data link is null
				returnCode = requestDataLink();
			}

			//note at this point if return code is not zero
			//will need to close out data link some how
			if (returnCode == 0) {

				// return code of 0 returned, so can call server
				returnCode = callServer(m_command + " " + m_destination);

				if (returnCode == 0) {
					callServerNoOp();
					// The data processor reads from inputFile but does not close it. The overloads
					// taking a path close their own stream afterwards.
					returnCode = m_dataProcessor.setCommand(m_source, "", m_command, null, inputFile);
					// receive back from host server that it's done.
					trace("Waiting for response from server for retrieve operation");

					// The final status is always read so the control channel stays in step even
					// after a failure.
					serverReturnCode = receiveServerReturnCode();

					if (returnCode != 0) {
						//need to kill data link because there was an internal error

						trace("Data Processor unsuccessfull with store operation, aborting");

						abort();
					}

					if (serverReturnCode != 0) {
						//then do not return a good return code at all.
						//replace the processor return code with the return code from the server
						returnCode = serverReturnCode;
					}

				} 
			} else {
				trace("Error on store command");
				throw new AFTException("STOREDOCUMENT: ", "error requesting data link");
			}
		}
		catch (Exception e) {
			throw new AFTException("STOREDOCUMENT: ", e.toString());
		}

		if (returnCode != 0 && m_dataProcessor != null) {
			//need to close out data link some how
			//data link is closed, but not deleted because could be a connect error.
			//link is cleaned up on the next called pass to retrieve document
			m_dataProcessor.setCommand("", "", "ABORT", null, null);
			// before deleting we must make sure our thread has ended
			try {
				// join actually suspends this thread until thread "m_dataThread" terminates
				m_dataThread.join();
			}
			catch (InterruptedException e) {
			}
			//now have a dead thread so can set the dataprocessor to null
			m_dataProcessor.destruct();
			m_dataProcessor = null;
		}
		trace("storeDocument: return code: " + returnCode);
		return returnCode;
	}

	/**
	 * Remove a file from the AFT Server, specified as an FTP URL.
	 * @param userid - user id
	 * @param password - password for user id
	 * @param sourcePath - AFTURL object for the document.  Should include path to user bank.
	 * @throws AFTException 
	 * @return 0 if successful, otherwise, error code
	 */
	public synchronized int deleteDocument(String userid, String password, AFTURL sourcePath) throws AFTException {

		int rc = -1;

		if (userid.trim().length() == 0 || password.trim().length() == 0 || sourcePath == null) {
			trace("Invalid Input Information");
			return 1;
		}
		String filepath;
		try {
			// Never true, because a null sourcePath already returned above.
			if (sourcePath == null) {
				trace("Invalid AFTURL object");
				return 1;
			}

			// Save AFT settings from AFTURL
			m_serverAddress = sourcePath.getHost();
			m_serverIPPort = sourcePath.getPort();

			trace("Validating Connection");

			// connect up
			validateConnection(m_serverAddress, m_serverIPPort);

			//trytologin
			trace("Logging in");

			login(userid, password);

			// Delete document
			filepath = sourcePath.getPath();
			if (filepath.startsWith("/")) {
				filepath = filepath.substring(1);
			}

		}
		catch (Exception e) {
			// The prefix says STORE although this is the delete path.
			throw new AFTException("STOREDOCUMENT: ", e.toString());
		}

		// Runs outside the try; its own AFTException is thrown directly.
		rc = deleteDocument(filepath);

		return rc;
	}

	/**
	 * Remove a file from the AFT Server.
	 * @param source - path for document.  Should include path to user bank.
	 * @throws AFTException 
	 * @return 0 if successful, otherwise, error code
	 */
	public synchronized int deleteDocument(String source) throws AFTException {

		int returnCode = 1;

		m_command = "DELETE";
		m_source = source;
		m_destination = "";

		// A null source throws NullPointerException; an empty one returns 1.
		if (source.length() == 0) {
			trace("invalid source specified");
			return returnCode;	// Invalid store location
		}

		try {

			// connect to the default server if not yet connected
			validateConnection();

			// Deletion uses only the control channel; no data link is involved.
			returnCode = callServer(m_command + " " + m_source);
		}
		catch (Exception e) {
			// The prefix says RETRIEVE although this is the delete path.
			throw new AFTException("RETRIEVEDOCUMENT: ", e.toString());
		}

		trace("deleteDocument: return code: " + returnCode);
		return returnCode;
	}

}
