package com.milavik.awd.aft;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
* <p>AFTGet is a utility written completely in Java that allows the user to retrieve a file or multiple files from an AFT server.</p>
* <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<br><br>
* <ul>
* <li> Default parameters for AFTGet
*	   If no arguments are passed the defaults are:
* <ol>
*      <li> User	------	user id currently logged onto windows
*      <li> Address	----	127.0.0.1
*      <li> Port	------	2000
*      <li> Iterations	----	1
*      <li> File	------	NULL
*      <li> Source	----	NULL
*      <li> Destination	--	current working directory
*      <li> Tracing	----	No
*      <li> Separator	----	\
*</ol>
* @see		AFTSend
*/

public class AFTGet
{
/*---------------------------------------------------------------------------*/
	
	private AFTClient mClient;
	private String mAddress = "127.0.0.1";
	/**
	 * A single space marks "not given". Checks compare against " " rather than null or empty.
	 */
	private String mFile = " ";
	private String mSourcePath = " ";
	private String mDestPath = System.getProperty("user.dir");
	private String mUserId = " ";
	/**
	 * Used only to locate the file name in source paths. Local paths use File.separatorChar.
	 */
	private String mSeparator = "\\";
	private int mPort = 2000;
	private int mIterations = 1;
	private int mSuccessCount = 0;
	private int mFailedCount = 0;
	private boolean mTracing = false;
    private ByteArrayOutputStream m_outstream = null;
	
	private boolean mStatic = false;
	
	private final int SUCCESSFUL = 0;
/*---------------------------------------------------------------------------*/

	public static void main(String args[])
	{
		new AFTGet(args);
	}

/*---------------------------------------------------------------------------*/

	public AFTGet(String parm[])
	{
/**
* <p>This class provides a command line interface for retrieving a single or multiple files from a host system acting as a server of an AFT service.
*              <br><br>Using 'help' as a parameter will give a list of valid commands when invoking this utility.
* @param      parm parmlist passed into program
* @exception  exception ex1 - Invalid token element
* @exception  exception ex2 - Invalid string format
* @exception  exception ex3 - Security violation encountered 
**/
		/*
		Default parameters for AFTGet

		User        ------  user id currently logged onto windows
		Address     ----    127.0.0.1
		Port        ------  2000
		Iterations  ----    1
		File        ------  NULL
		Source      ----    NULL
		Destination --      current working directory
		Tracing     ----    No
		Separator   ----    \
		*/

		//Get the length of argument list
		int parmLength = parm.length;

		String parmName;
		String parmValue;

		String segment;

		if (parmLength == 0)
		{
		System.out.println("AFTGet Error: No parameters entered - exiting program!" );
		System.exit(0);
		}

		if (parm[0].equals("-help") || parm[0].equals("-h") || parm[0].equals("-?"))
			displayAFTGetHelp();
		else
		{
			// set up code to deal with files
			for (int i = 0; i < parmLength; i++)
			{
				parmName = "";
				parmValue = "";
				// Splits on ':' so that an argument such as "-d:c:\dir" arrives as three tokens.
				// The file, destination and source branches rejoin the drive letter.
				StringTokenizer stok = new StringTokenizer(parm[i],":");

				//valid format:  "name":"value"
				try
				{
					parmName = stok.nextToken().toLowerCase();
					// Only the name is lowercased; paths and user ids keep their case.
					parmValue = stok.nextToken();

					// Tracing is only on if -t appeared earlier on the command line.
					if (getTracing() == true)
					{
						System.out.println("Parm name is "+parmName+" Parm value is "+parmValue);
					}
				}
				catch(NoSuchElementException ex1)
				{
					System.out.println("AFTGet Error: (1)Invalid token element. "+ ex1.toString());
				}

				// After a parse failure parmName is "" and no branch matches, so the argument is
				// ignored.
				if(parmName.equals("-address") || parmName.equals("-a")==true)
				{
					setHostAddress(parmValue);
				}
				
				else if(parmName.equals("-port") || parmName.equals("-p"))
				{
					try
					{
						setPort(Integer.parseInt(parmValue));
					}
					catch(NumberFormatException ex1)
					{
						System.out.println("AFTGet Error: (1)Invalid string format. "+ ex1.toString());
					}
				}
				
				else if(parmName.equals("-file") || parmName.equals("-f"))
				{
					try
					{
						segment = stok.nextToken();
						setFileName(parmValue+":"+segment);
					}
					catch(NoSuchElementException ex1)
					{
						setFileName(parmValue);
						System.out.println("AFTGet Info: Source file - missing drive letter.");
					}

					if (getTracing() == true)
					{
						System.out.println("Fully qualified file path is "+getFileName());
					}
				}
				
				else if(parmName.equals("-iterations") || parmName.equals("-i"))
				{
					try
					{
						setIterations(Integer.parseInt(parmValue));
					}
					catch(NumberFormatException ex1)
					{
						System.out.println("AFTGet Error: (2)Invalid string format "+ ex1.toString());
					}
				}
				
				else if(parmName.equals("-destination") || parmName.equals("-d"))
				{
					try
					{
						segment = stok.nextToken();
						setDestination(parmValue+":"+segment);
					}
					catch(NoSuchElementException ex1)
					{
						setDestination(parmValue);
						System.out.println("AFTGet Info: Destination - missing drive letter.");
					}

					if (getTracing() == true)
					{
						System.out.println("Fully qualified destination path is "+getDestination());
					}
				}
				
				else if(parmName.equals("-source") || parmName.equals("-s"))
				{
					try
					{
						segment = stok.nextToken();
						setSource(parmValue+":"+segment);
					}
					catch(NoSuchElementException ex1)
					{
						setSource(parmValue);
						System.out.println("AFTGet Info: Source - missing drive letter.");
					}
					
					if (getTracing() == true)
					{
						System.out.println("Fully qualified source path is "+getSource());
					}
				}
				
				else if(parmName.equals("-tracing") || parmName.equals("-t"))
				{
					if(parmValue.equalsIgnoreCase("yes")==true)
						setTracing(true);
					else
						setTracing(false);
				}
				
				else if(parmName.equals("-user") || parmName.equals("-u"))
				{
					setUserId(parmValue);
				}
				
				else if(parmName.equals("-separator") || parmName.equals("-o"))
				{
					setSeparator(parmValue);
				}
                
                // B:size 
                else if(parmName.equals("-B") || parmName.equals("-b"))
                {
                    int size = -1;
                    // An empty value leaves size at -1, giving a default-sized stream. A
                    // non-numeric value throws NumberFormatException, which is not caught here.
                    if (parmValue != null && parmValue != "") {
                        size = Integer.parseInt(parmValue);
                    }
                    if (size > 0) {
                        m_outstream = new ByteArrayOutputStream(size);
                    } else {
                        m_outstream = new ByteArrayOutputStream();
                    }
                    // This also overwrites the path separator with the size text.
                    setSeparator(parmValue);
                }

			}

			try
			{
				//create a new instance of AFTClient with settings
				establishConnection();
				mClient.setTracing(getTracing());

				//if userId was not entered, get the one from the system properties
					if(getUserId().equals(" ")==true)
					{
						try
						{
							setUserId(System.getProperty("user.name"));
							if (getTracing() == true)
							{
								System.out.println("User name is "+getUserId());
							}
						}
						catch(java.lang.SecurityException ex1)
						{
							System.out.println("AFTGet Error: (1)Security violation encountered."+ ex1.toString());
						}
					}

				//perform remote logon
				login(null);

				//if source and file parms were not entered, display error message and terminate program
				if((getSource().equals(" ")==true) && (getFileName().equals(" ")==true))
				{
					System.out.println("AFTGet Error: Source or file parameter was not entered - exiting program!");
					System.exit(0);
				}


				//perform a single file retrieve
				if(getSource().equals(" ")==false)
				{
					// if outstream is null then need to use destination
					String dest = "";
					// Retrieving to a buffer needs no destination file, so dest stays "".
					if (m_outstream == null) {
						dest = prepareDestinationPath();	
					}
					performRetrieve(dest);
				}

				//perform multiple file retrieve
				if(getFileName().equals(" ")==false)
				{
					processFileRetrieveRequest();
				}

				//perform remote logout
				logout();

				//close connection with host
				try
				{
					mClient.closeConnection();
				}
				catch(AFTException ex1)
				{
					System.out.println("AFTGet Error: Close connection failed. "+ ex1.toString());
				}
			}
			catch(IPException ex1)
			{
				System.out.println("AFTGet Error: Open connection failed. "+ ex1.toString());
			}

			displayRetrieveStatistics();
		}
	}
	/*---------------------------------------------------------------------------*/

	public int performRetrieve(String destFile)
	{
/**
* <p>This method does the actual retrieving from the host.
* @param      destFile String containing the destination file to save the retrieved file to
* @return     int giving the success in retrieving the given source file
**/
		long startTime;
 		long endTime;
 		
 		int returnCode = 0;
 		
			if (getTracing() == true)
			{
				System.out.println("Attempting to retrieve source "+getSource()+" to "+destFile);
			}

			startTime = 0;
			endTime = 0;
	        // If outstream is not null then user wants to retrieve to buffer.
			
			for(int i = 0; i < getIterations(); i++)
			{
				//get the start time
				startTime = System.currentTimeMillis();

				//perform retrieval
				try
				{
				    if (m_outstream != null) {
				        // user is requesting byte array retrieve
				        returnCode = mClient.retrieveDocument(getSource(), m_outstream);
				        // if return code is successful then report the received size.
				        if (returnCode == SUCCESSFUL) {
				            System.out.println("Received " + m_outstream.size() + " to stream");
				        }
				    } else {
				        returnCode = mClient.retrieveDocument(getSource(), destFile);
				    }
				}
				catch(AFTException ex1)
				{
					System.out.println("AFTGet error retrieving "+getSource()+" "+ex1.toString());
					mFailedCount++;
					// An exception stops the remaining iterations and is counted once as failed.
					return AFTData.ERROR_ACCESS_DENIED;
				}

				//get the ending time
				endTime = System.currentTimeMillis();
			}

				if(returnCode == SUCCESSFUL)
				{
					System.out.println("Retrieved " +getSource()+ " in "+(endTime - startTime) + "ms");
					mSuccessCount++;
				}
				else
				{
					System.out.println("AFTGet error retrieving "+getSource()+", error code = "+returnCode);
					mFailedCount++;
				}

		return returnCode;

}
/*---------------------------------------------------------------------------*/

	/**
	* <p>This method reads the names of multiple files to be retrieved from the host from the given file, one name per line, and passes each one to "performRetrieve".
	*
	* @return void
	**/
	public void processFileRetrieveRequest()
	{

		if (getTracing() == true)
		{
			System.out.println("Attempting to process sources in file "+getFileName());
		}

		try
		{
			//get the file name
			File f = new File(getFileName());

			//define a new filereader
			FileReader fr = new FileReader(f);

			//create the read stream
			BufferedReader dis = new BufferedReader(fr);

			//process each record until an empty line or the end of the file
			while (!getSource().equals(""))
			{
				try
				{
					String line = dis.readLine();
					// readLine returns null at end of file, which maps to "" so the loop stops.
					setSource(line == null ? "" : line);

					if(getSource().equals("")==false)
					{
						// processing:  perform retrieve
						performRetrieve(prepareDestinationPath());
					}
				}
				catch(IOException ex1)
				{
					System.out.println("AFTGet Error:  Invalid file read. "+ ex1.toString());

					try
					{
						// The reader is closed and processing of the list stops.
						dis.close();
					}
					catch(IOException ex2)
					{
						System.out.println("AFTGet Error: (1)Error on file close. "+ ex2.toString());
					}
					break;
				}
			}

			try
			{
				dis.close();
			}
			catch(IOException ex1)
			{
				System.out.println("AFTGet Error: (2)Error on file close. "+ ex1.toString());
			}
		}
		catch(FileNotFoundException ex1)
		{
			System.out.println("AFTGet Error: File, " +getFileName()+ " does not exists!" + ex1.toString());
		}
		catch(SecurityException ex1)
		{
			//let the user know we can't read this file
			System.out.println("AFTGet Error: (2)Security violation encountered. "+ ex1.toString());
		}
	}
	/*---------------------------------------------------------------------------*/

	/**
	* <p>This method prepares the destination path before being entered into <i>performRetrieve</i>.
	*
	* @return returns a string with the destination path properly extracted from "path".
	**/
	public String prepareDestinationPath()
	{
	    String fileName = " ";
        
        if (getTracing() == true) {
            System.out.println("Attempting to prepare destination path....");
        }
	    
		// Extract the filename, then pad it to the destination filepath

		int i = 0;

		//find the position of the last dirctory separator
		int lastSlash = getSource().lastIndexOf(getSeparator());

		//find the length of the original source
		int partLength = getSource().length();

		try
        {
            // If the separator is absent, lastSlash is -1 and the whole source becomes the file
            // name. For example, "a\b\c.txt" gives "c.txt".
            fileName = getSource().substring(lastSlash + 1, partLength);
        }
        catch(IndexOutOfBoundsException ex1) {
            System.out.println("AFTGet Error: Invalid index. "+ ex1.toString());
        }
        //create the new path
      	i = getDestination().length();
      	String newPartSlash;

      	// An empty destination makes charAt(-1) throw StringIndexOutOfBoundsException.
      	if(getDestination().charAt(i - 1) == File.separatorChar)
      	{
      		newPartSlash = getDestination() + fileName;
      	}
      	else
      	{
        	// Example: destination "C:\out" plus "c.txt" gives "C:\out\c.txt" when the separator
        	// is '\'.
        	newPartSlash = getDestination() + File.separatorChar + fileName;
        }

      	return newPartSlash;
	}
	/*---------------------------------------------------------------------------*/

	public int establishConnection()
        			throws IPException
		{
		/**
		* <p>Establishes connection.</p>
		* @return     0 on success
		* @exception  exception ex1 - Error on open
		**/
		System.out.println("Establishing connection");

		// Any failure to open the connection surfaces as IPException to the constructor.
		mClient = new AFTClient(getHostAddress(),getPort());

		System.out.println("Connection established");

		return SUCCESSFUL;
	}
	/*---------------------------------------------------------------------------*/

	/**
	* <p>The user logs in by providing a character value that represents the password.</p>
	* @param     password as String containing the user's password
	* @return    int value with success/failure of the login.
	* @return    0 - Access granted
	* @return    5 - Access Denied - Invalid logon
	**/
	public int login(String password)
	{
		//logon information
		if (getTracing() == true)
		{
			System.out.println("Attempting to login user....");
		}
		
		try
		{
			mClient.login(getUserId(),password);
			return SUCCESSFUL;
		}
		catch(AFTException ex1)
		{
			// Every login failure is reported as ERROR_ACCESS_DENIED, whatever the cause.
			return AFTData.ERROR_ACCESS_DENIED;
		}
	}
	/*---------------------------------------------------------------------------*/

	/**
	* <p>Logout from the server.</p>
	* @return     int indicating the success of the logout
	**/
	public int logout()
	{
		if (getTracing() == true)
		{
			System.out.println("Attempting to logout user....");
		}
		
		try
		{
			mClient.logout();
			return SUCCESSFUL;
		}
		catch(AFTException ex1)
		{
			return AFTData.ERROR_ACCESS_DENIED;
		}

	}
	/*---------------------------------------------------------------------------*/

	public void displayAFTGetHelp()
	{
	/**
	* <p>Display the help for the AFTGet utility
	* @return     void
	**/
        System.out.println("aftget\n");
        System.out.println("The capitalized letter of each parameter can "
                           + "be used instead of the full word.");
        System.out.println("   -User:        <user id>");
        System.out.println("   -Address:     <ip address or alias name of host>");
        System.out.println("   -Port:        <ip port number>");
        System.out.println("   -Iterations:  <number of times to retrieve file>");
        System.out.println("   -File:        < file with source files to retrieve>");
        System.out.println("   -Source:      <fully qualified file to be retrieved>");
        System.out.println("   -Destination: <directory-append source file to>");
        System.out.println("   -Tracing:     <yes/no representing tracing turned on "
                           + "or off>");
        System.out.println("   -separatOr:   <path separator used by the host system>");
        System.out.println("   -B:size       <retrieve to buffer, size is optional");
        System.out.println("   -Help:        <aftget help>");
	}
	/*---------------------------------------------------------------------------*/

	public void displayRetrieveStatistics()
	{
	/**
	* <p>Display the success and failed iterations of the retrieve
	* @return     void
	**/
		System.out.println("Number of successful retrieves: " + mSuccessCount);
		System.out.println("Number of failed retrieves: " + mFailedCount);    
	}
	/*---------------------------------------------------------------------------*/

	public String getSource()
	{
		return mSourcePath;
	}
	/*---------------------------------------------------------------------------*/

	public String getDestination()
	{
		return mDestPath;
	}
	/*---------------------------------------------------------------------------*/

	public String getFileName()
	{
		return mFile;
	}
	/*---------------------------------------------------------------------------*/

	public String getUserId()
	{
		return mUserId;
	}
	/*---------------------------------------------------------------------------*/

	public String getHostAddress()
	{
		return mAddress;
	}
	/*---------------------------------------------------------------------------*/

	public int getPort()
	{
		return mPort;
	}
	/*---------------------------------------------------------------------------*/

	public int getIterations()
	{
		return mIterations;
	}
	/*---------------------------------------------------------------------------*/

	public boolean getTracing()
	{
		return mTracing;
	}
	/*---------------------------------------------------------------------------*/

	public boolean getStatic()
	{
		return mStatic;
	}
	/*---------------------------------------------------------------------------*/

	public String getSeparator()
	{
		return mSeparator;
	}
	/*---------------------------------------------------------------------------*/

	public void setSource(String aSource)
	{
		mSourcePath = aSource;
	}
	/*---------------------------------------------------------------------------*/

	public void setUserId(String aUserId)
	{
		mUserId = aUserId;
	}
	/*---------------------------------------------------------------------------*/

	public void setDestination(String aDestPath)
	{
		mDestPath = aDestPath;
	}
	/*---------------------------------------------------------------------------*/

	public void setFileName(String aFileName)
	{
		mFile = aFileName;
	}
	/*---------------------------------------------------------------------------*/

	public void setHostAddress(String aAddress)
	{
		mAddress = aAddress;
	}
	/*---------------------------------------------------------------------------*/

	public void setPort(int aPort)
	{
		mPort = aPort;
	}
	/*---------------------------------------------------------------------------*/

	public void setIterations(int aIterations)
	{
		mIterations = aIterations;
	}
	/*---------------------------------------------------------------------------*/

	public void setTracing(boolean aTracing)
	{
		mTracing = aTracing;
	}
	/*---------------------------------------------------------------------------*/

	public void setStatic(boolean aStatic)
	{
		mStatic = aStatic;
	}
	/*---------------------------------------------------------------------------*/

	public void setSeparator(String aSeparator)
	{
		mSeparator = aSeparator;
	}
	/*---------------------------------------------------------------------------*/


}
