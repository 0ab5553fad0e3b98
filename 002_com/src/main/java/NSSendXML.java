/*
 * Command-line client that sends one XML request to a job server over TCP and saves the reply. The
 * constructor drives the whole run: it loads defaults from a fixed properties file, lets
 * command-line arguments override them, builds the request with getRequest, sends it with send,
 * reads the reply with receive, and writes it to a file. The protected fields hold the settings
 * that these steps share. Each message is framed as three big-endian ints (version, XML length,
 * data length) followed by the XML bytes and the data bytes.
 */
import com.milavik.awd.util.StringHelpers;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Properties;

/** 

 * Sends an XML request to the NetServer job server and writes out the response.
  * @see            Socket
 */

public class NSSendXML 
{

	/**
	 * Settings file read first by the constructor; if it is missing, the field defaults below stay
	 * in force.
	 */
	final protected String propertiesFileName = "runNSAdminJob.properties";
	/**
	 * Request source used when neither a FILE setting nor a FILE= argument is given; its base name
	 * also names the output file.
	 */
	final protected String default_xmlFileName = "NSAdminJobs.properties";

	/**
	 * Starts with the separator, so it resolves from the filesystem root, e.g. "/output" on
	 * Unix-like systems.
	 */
	protected String outputDir = System.getProperty("file.separator")+"output";
	/**
	 * When set, this is prefixed to the FILE name and to ".xml" paths picked from the prompt menu;
	 * when null, names are used as given.
	 */
	protected String inputDir = null;
	protected String xmlFileName = null;
	protected String address = "127.0.0.1";
	protected int port = 40809;
	protected boolean printRequest = false;
	protected boolean printResponse = true;
	protected String action = null;
	protected String xml = null;
	protected Socket socket = null;
	/**
	 * Kept as a field so readArgs can parse it after the properties file has been applied.
	 */
	protected String args[] = null;
	
	
	/**
	 * static method to print out usage statement.
	 */
	private static void printUseage() {
		System.out.println("\n\nUsage : java NSSendXML [-?] [host=] [IPPORT=] [request=Y/N] [response=Y/N] [action=] [file=]");
		System.out.println("      -?        prints this message.");
		System.out.println("      host=     host name or IP address of server, defaults to 127.0.0.1.");
		System.out.println("      IPPORT=   port number of NS JobServer, defaults to 40809.");
		System.out.println("      request=  Print out the xml request before sending, defaults to No.");
		System.out.println("      response= Print out the xml response, defaults to Yes.");
		System.out.println("      outputDir=Output directory to send output XML to.");
		System.out.println("      action=   Key value of the property to send.");
		System.out.println("      file=     File name of either an XML file, or a properties file.");
		System.out.println("                Defaults to NSAdminJobs.properties ");
		System.out.println("\n\nThe default is to use the properties in the file ");
		System.out.println("runNSAdminJob.properties ");
		System.out.println("as the default setttings. If this file is not found, the settings will ");
		System.out.println("default to the local machine on the default Admin port. Any command line ");
		System.out.println("arguments will override any default properties. This is especially useful ");
		System.out.println("using the \"action=\" parameter. By setting the properties file with the ");
		System.out.println("required information to make a connection to NetServer, simple command files ");
		System.out.println("can easily be made to each run a variety of administrative tasks.");

		System.out.println("\nIf the file is a \".PROPERTIES\" file, the properties are read ");
		System.out.println("in and stored. Each property should have a key that describes ");
		System.out.println("the action to take and each value be the XML to perform ");
		System.out.println("that action. If the action value is given, the property with ");
		System.out.println("the same key will be sent to the NetServer. If no action is ");
		System.out.println("given, or the property can not be found, the key values will be ");
		System.out.println("displayed and the user will be prompted for which value to send.");
		System.out.println("If the file isn't a properties file, the text of the file is sent ");
		System.out.println("directly to the NetServer.");
		System.out.println("\nExamples:");
		System.out.println("  Run a specific job.");
		System.out.println("    > java NSSendXML ACTION=NSGetInfo");
		System.out.println("  Choose from a list of jobs.");
		System.out.println("    > java NSSendXML");
		System.out.println("  Send entire text of a file.");
		System.out.println("    > java NSSendXML FILE=."+System.getProperty("file.separator")+"NSClearJobCache.xml");
	}


	/**
	 * main entry point for this program.
	 * 
	 * @param args command line arguments. 
	 */
	public static void main(String args[]) {
		new NSSendXML(args);
	}

	
	/**
	 * constructor for this class.
	 * 
	 * @param args command line arguments. 
	 */
	public NSSendXML(String args[]) {
		String baseOutputName = "";

		// Properties are loaded before arguments are parsed, so any argument overrides the same
		// setting from the file.
		readProperties(propertiesFileName);
		this.args = args;
		readArgs();

		try {
			InetAddress host = InetAddress.getByName(address);
			// The socket is opened before the request is built, so a failed connection goes
			// straight to the catch block without reading any input file.
			socket = new Socket(host, port);
			
			if(xmlFileName != null) {
				// Taken from the name as given, before the inputDir prefix, so the output file
				// name never includes the input directory.
				baseOutputName = new File(xmlFileName).getName();
				if(inputDir != null) {
					xmlFileName = inputDir+System.getProperty("file.separator")+xmlFileName;
				}
				xml = getRequest(xmlFileName, action);
			}
			else {
				baseOutputName = default_xmlFileName;
				xml = getRequest(default_xmlFileName, action);
			}
			// Keeps the name up to the first dot, so "NSAdminJobs.properties" becomes
			// "NSAdminJobs". A name without a dot is kept whole.
			int dot = baseOutputName.indexOf(".");
			if(dot != -1) {
				baseOutputName = baseOutputName.substring(0, dot);
			}
			

			if(printRequest) {
				System.out.println(xml);
			}
				
			long timeStart = System.currentTimeMillis();
			send(socket, xml);
			String response = receive(socket);
			long elapsedTime = System.currentTimeMillis() - timeStart;
			// The elapsed time in milliseconds covers both the send and the complete read of the
			// reply.
			System.out.println(StringHelpers.pad(xmlFileName,20)+"  elapsed time : "+elapsedTime);
			
			if(printResponse) {
				System.out.println(response);
			}

			BufferedOutputStream out;
			// A blank directory writes to the working directory, e.g. base "NSAdminJobs" gives
			// "NSAdminJobs_output.xml"; the false flag overwrites any existing file.
			if(StringHelpers.isBlank(outputDir)) {
				out = new BufferedOutputStream(
						new FileOutputStream(
								baseOutputName+"_output.xml", false));
			}
			else {
				out = new BufferedOutputStream(
						new FileOutputStream(
								outputDir+System.getProperty("file.separator")+baseOutputName+"_output.xml", false));
			}
			// Encodes with the platform default charset, matching how receive decoded the reply.
			out.write(response.getBytes());
			out.close();
			
		}
		catch(Exception e) {
			// Connect, read and write failures all end up here; the constructor reports them and
			// returns normally.
			System.err.println("Exception: "+e.getMessage());
			System.err.println("************************");
			e.printStackTrace();
		}
	}

	/**
	 * read in the property file.
	 * 
	 * @param fileName the properties file name to read. 
	 */
	private void readProperties(String fileName) {
		try
	    {
			// Read in the config properties
			Properties requests = new Properties();
	        // Resolved against the working directory.
	        FileInputStream in = new FileInputStream(fileName);
	        requests.load (in);
	        in.close();
	        // Keys here must be upper case exactly, whereas command-line prefixes are matched in
	        // any case.
	        if(requests.getProperty("HOST") != null) {
	        	address = requests.getProperty("HOST").trim();
	        }
	        if(requests.getProperty("IPPORT") != null) {
	        	// A non-numeric IPPORT throws NumberFormatException, which is caught below and
	        	// stops the keys after it from being applied.
	        	port = Integer.parseInt(requests.getProperty("IPPORT").trim());
	        }
	        if(requests.getProperty("REQUEST") != null) {
	        	printRequest = StringHelpers.isTrue(requests.getProperty("REQUEST"));
	        }
	        if(requests.getProperty("OUTPUTDIR") != null) {
	        	outputDir = requests.getProperty("OUTPUTDIR").trim();
	        }
	        if(requests.getProperty("INPUTDIR") != null) {
	        	inputDir = requests.getProperty("INPUTDIR").trim();
	        }
	        if(requests.getProperty("RESPONSE") != null) {
	        	printResponse = StringHelpers.isTrue(requests.getProperty("RESPONSE"));
	        }
	        if(requests.getProperty("FILE") != null) {
	        	xmlFileName = requests.getProperty("FILE").trim();
	        }
	        if(requests.getProperty("ACTION") != null) {
	        	action = requests.getProperty("ACTION").trim();
	        }
	    }
		catch (Exception ex){
			// A missing or unreadable file is only printed, and the current field values stay as
			// they are.
			System.out.println(ex);
		}
	}
	

	/**
	 * read in the command line arguments.
	 */
	protected void readArgs() {
		// Each prefix is compared in upper case, but the value is cut from the original argument,
		// so it keeps its case; the substring index equals the prefix length, e.g. "HOST=" is 5
		// characters. A later argument for the same key wins.
		for(int i = 0; i < args.length; i++) {
			if(args[i].toUpperCase().startsWith("HOST=")) {
				address = args[i].substring(5);
				System.out.println("Host: "+address);
			}
			else if(args[i].toUpperCase().startsWith("IPPORT=")) {
				port = StringHelpers.intValue(args[i].substring(7), 12944);
				System.out.println("IPPort: "+port);
			}
			else if(args[i].toUpperCase().startsWith("REQUEST=")) {
				printRequest = StringHelpers.isTrue(args[i].substring(8));
			}
			else if(args[i].toUpperCase().startsWith("RESPONSE=")) {
				printResponse = StringHelpers.isTrue(args[i].substring(9));
			}
			else if(args[i].toUpperCase().startsWith("INPUTDIR=")) {
				inputDir = args[i].substring(9);
			}
			else if(args[i].toUpperCase().startsWith("OUTPUTDIR=")) {
				outputDir = args[i].substring(10);
			}
			else if(args[i].toUpperCase().startsWith("ACTION=")) {
				action = args[i].substring(7);
			}
			else if(args[i].toUpperCase().startsWith("FILE=")) {
				xmlFileName = args[i].substring(5);
			}
			else if(args[i].toUpperCase().startsWith("-?")) {
				printUseage();
				Runtime.getRuntime().exit(0);
			}
			else {
				System.out.println("Unrecognized parameter: "+args[i]);
			}
		}
	} 

	
	/**
	 * get a request string from a properties file, or file or prompt if not found.
	 * 
	 * @param fileName the properties or input file name to read. 
	 * @param newaction if properties file, the action to perform.
	 */
	public String getRequest(String fileName, String newaction) 
	throws FileNotFoundException, IOException {
		String tempAction = null;
		// A file counts as a properties file if ".PROPERTIES" appears anywhere in its name, in any
		// case; any other file is sent whole as the request.
		if(fileName.toUpperCase().indexOf(".PROPERTIES") == -1) {
			return readFile(fileName);
		}
		
		// Read in the config properties
		Properties requests = new Properties();
        FileInputStream in = new FileInputStream(fileName);
        requests.load (in);
        in.close();
        // A matching action's value is either inline XML or, if it contains ".xml" in any case, a
        // path that is read as given.
        if(newaction != null && requests.getProperty(newaction) != null) {
        	tempAction = requests.getProperty(newaction);
			if(tempAction.toUpperCase().indexOf(".XML") == -1) {
				return tempAction;
			}
			else {
				return readFile(tempAction);
			}
        }
		
		// Otherwise list the property keys and prompt for one.
        int i = 1;
        // The array is one slot larger so each key sits at its menu number, e.g. 3 keys give slots
        // 1 to 3, with slot 0 left null.
        String[] requestNames = new String[requests.size() + 1];
        String tmp = "What action would you like to perform?\n";
        // Keys are listed in the enumeration order of Properties, not in file order.
        Enumeration e = requests.propertyNames();
        while (e.hasMoreElements()) {
        	String key = (String)e.nextElement();
        	tmp = tmp+"  "+i+"."+key+"\n";
        	requestNames[i] = key;
        	i++;
        }
        // The typed number is used directly as an index into requestNames.
        i = promptInt(tmp);

        tempAction = requests.getProperty(requestNames[i]);
		if(tempAction.toUpperCase().indexOf(".XML") == -1) {
			return tempAction;
		}
		else {
			// Only paths chosen from the menu get the inputDir prefix here.
			if(inputDir != null) {
				tempAction = inputDir+System.getProperty("file.separator")+tempAction;
			}
			return readFile(tempAction);
		}
	}

	
	/**
	 * print out the prompt string and get input from user.
	 * 
	 * @param msg prompt to display. 
	 */
    public static int promptInt(String msg) {
        BufferedReader stdin;
        // Returns -1 if reading stdin fails; a non-numeric line throws NumberFormatException,
        // which propagates to the caller.
        int val = -1;
        System.out.println(msg);
        try {
            stdin = new BufferedReader(new InputStreamReader(System.in));
            val = Integer.parseInt(stdin.readLine());
        } 
        catch (IOException ioEx) {
            System.out.println("bad input" + ioEx);
            ioEx.printStackTrace();
            val = -1;
        }
        return val;
    }
	
	/**
	 * static method to read a file and return the data.
	 * 
	 * @param fileName the file name to read. 
	 */
	static protected String readFile(String fileName) {
		try {
			File inFile = new File(fileName);
			// FileReader decodes with the platform default charset.
			FileReader in = new FileReader(inFile);
			// The file is read in chunks until end of stream, so only the chars actually read
			// are kept.
			StringBuilder text = new StringBuilder();
			// Reads in chunks of 8192 characters.
			char[] xml = new char[8192];
			int n;
			while((n = in.read(xml, 0, xml.length)) != -1) {
				text.append(xml, 0, n);
			}
			in.close();
			return text.toString();
		}
		catch(IOException ioe) {
			System.err.println("Problem reading "+fileName+": "+ioe.getMessage());
			System.err.println("************************");
			ioe.printStackTrace();
			// A read failure exits the JVM with status -1, so the null return below is reached
			// only if that exit does not stop the thread.
			Runtime.getRuntime().exit(-1);;
		}
		return null;
	}	
	

	/**
	 * static method to send a character string to the given socket.
	 * 
	 * @param socket the socket to send the xmlString to. 
	 * @param xmlString the character string to send. 
	 */
	public static void send(Socket socket, String xmlString) {
		try {
			// The data part is always empty, but its zero length is still written in the header.
			byte[] data = new byte[0];
			byte[] xml = null;
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			xml = xmlString.getBytes();
			// Header version is always 1; DataOutputStream writes 4-byte big-endian ints, so a
			// 100-byte request goes out as 12 header bytes plus 100 bytes.
			out.writeInt(1);
			out.writeInt(xml.length);
			out.writeInt(data.length);
			out.write(xml, 0, xml.length);
			out.write(data, 0, data.length);
			// Flushing pushes the request out before receive blocks waiting for the reply.
			out.flush();
		}
		catch(IOException ioe) {
			System.err.println("Problem sending request \""+xmlString+"\": "+ioe.getMessage());
			System.err.println("************************");
			ioe.printStackTrace();
			Runtime.getRuntime().exit(-1);;
		}
	}

	
	/** 
	 * static method to recieve a socket stream and return it as a character string.
	 * 
	 * @param socket the socket to recieve from. 
	 */
	public static String receive(Socket socket) throws IOException, EOFException {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			// Read in the header parts
			in.readInt(); // dont care about the version
			int xmlLength = in.readInt();
			int dataLength = in.readInt();
			
			// Now we know how big the parts are, read them in!
			byte[] xmlBytes = readBytes(in, xmlLength);
			// The data part is read to consume the whole frame but is then discarded; only the XML
			// is returned.
			byte[] data = readBytes(in, dataLength);
			// Decoded with the platform default charset.
			return(new String(xmlBytes));
			
		} catch(IOException ioe) {
			System.err.println("Problem receiving response: "+ioe.getMessage());
			System.err.println("************************");
			ioe.printStackTrace();
			Runtime.getRuntime().exit(-1);;
		}
		return null;
	}

	private static byte[] readBytes(DataInputStream in, int length) throws IOException {
		// A negative length from a malformed header is rejected before any buffer is sized from
		// it.
		if(length < 0) {
			throw new IOException("Invalid part length: "+length);
		}
		byte[] chunk = new byte[8192];
		// Initial capacity is capped at 8192, so a large header value does not allocate up front,
		// e.g. length 100 gives capacity 100 and length 1,000,000 gives 8192; the buffer grows as
		// bytes arrive.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(length, chunk.length));
		int remaining = length;
		while(remaining > 0) {
			// A read may return fewer bytes than requested, so the loop repeats until remaining
			// reaches zero; -1 means the stream ended early and raises EOFException, which receive
			// reports before exiting.
			int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
			if(n < 0) {
				throw new EOFException();
			}
			buffer.write(chunk, 0, n);
			remaining -= n;
		}
		return buffer.toByteArray();
	}

}
