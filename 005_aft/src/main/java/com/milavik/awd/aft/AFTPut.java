/*
 * Runs a command-line batch that stores files on an AFT server. The constructor parses name:value
 * arguments into the m-prefixed fields, opens an AFTClient, logs in, and stores either one source
 * given on the command line, each source/destination pair listed in a text file, or both. It then
 * logs out, closes the connection and prints the success and failure totals. performStore reads
 * the source from mSourcePath, so processFileStoreRequests must overwrite that field for each line
 * before calling it. A single space in a string field means the argument was not given.
 */
package com.milavik.awd.aft;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Standalone Java application that stores documents to a server using AFT.
 * Sources and destinations are given on the command line or listed in a file;
 * each store is repeated for the requested number of iterations.
 */
public class AFTPut {

	/**
	 * Created only by establishConnection, which the constructor calls before login, tracing or
	 * any store; every other client call depends on it.
	 */
	private AFTClient mClient;
	private String    mAddress          = "127.0.0.1";		// TCP/IP address of server
	/**
	 * Starts as " ", the not-given marker tested with equals(" ") in the constructor. An argument
	 * given with an empty value stores "" instead, so it does not count as missing.
	 */
	private String    mFile             = " ";
	private String    mSourcePath       = " ";
	private String    mDestPath         = " ";
	private String    mUserId           = " ";
	/**
	 * Each store is repeated this many times. A zero or negative value makes performStore's loop
	 * run no times, so neither total changes.
	 */
	private int       mIterations       = 1;
	private int       mPort             = 2000;
	private int       mSuccessCount     = 0;
	private int       mFailedCount      = 0;
	private boolean   mTracing          = false;
	private boolean   mStatic           = false;
	private boolean   mReplace          = false;
	
	/**
	 * Compared against the codes returned by storeDocument and deleteDocument. FILE_ALREADY_EXISTS
	 * is the only failure code that can lead to a delete and a second store.
	 */
	private final int SUCCESSFUL              = 0;
	private final int FILE_ALREADY_EXISTS     = 80;
	
	public static void main(String[] theArgs)
	{
		new AFTPut(theArgs);
	}

	// -----------------------------------------------------------------------
	// Function to parse the command line into separate parameter.
	// Constructor for store documents class.
	// -----------------------------------------------------------------------
	public AFTPut(String [] theArgs)
	{
		int numArgs      = 0;
		String parmName  = "";
		String parmValue = "";

		// Initialize variables
		numArgs = theArgs.length;
		
		// If invalid number of parameters, display error message
		if (numArgs == 0)
		{
		System.out.println("AFTPut Severe error: No parameters entered - exiting program!");
		System.exit(0);
		}	

		// Only the first argument is checked for help. Help prints the usage and returns without
		// connecting or printing statistics.
		if (theArgs[0].equals("-help") ||
		theArgs[0].equals("-h")        ||
		theArgs[0].equals("-?"))
			displayAFTPutHelp();

		else
		{
			for (int i = 0; i < numArgs; i++)
			{
				parmName = "";
				parmValue = "";
				// Each argument has the form name:value, split at colons; the name is lowercased,
				// and paths keep their case. A missing value leaves parmValue empty and the
				// argument still goes through the checks below.
				StringTokenizer st = new StringTokenizer(theArgs[i], ":");
				try
				{
					// The name is lowercased, so "-Source" and "-s" both match. If the argument is
					// empty or only colons, parmName stays "" and matches no branch. Unknown names
					// are ignored without a message.
					parmName  = st.nextToken().toLowerCase();
					parmValue = st.nextToken();
					
					// Tracing takes effect while parsing, so this echo appears only for arguments
					// that come after a -t:yes.
					if (getTracing())
						System.out.println("Parm name: " + parmName + " Parm value: " + parmValue);
				}
				catch (NoSuchElementException e)
				{
					System.out.println("AFTPut Error: (1)Invalid token element. " + e.toString());
				}

				if (parmName.equals("-address") || parmName.equals("-a"))
					setHostAddress(parmValue);
					
				else if (parmName.equals("-port") || parmName.equals("-p"))
				{
					try
					{
						// A non-numeric port prints an error and keeps the previous value, 2000 by
						// default.
						setPort(Integer.parseInt(parmValue));
					}
					catch (NumberFormatException e)
					{
						System.out.println("AFTPut Error: (1)Invalid string format. " +
											e.toString());
					}
				}

				else if (parmName.equals("-file") || parmName.equals("-f"))
				{
					String parmDrive = "";
					try
					{
						// The tokenizer split a drive-letter path at its colon. Here the path is
						// rejoined: "-f:C:\list.txt" gives "C" and "\list.txt", which become
						// "C:\list.txt". Only the third token is rejoined, so a further colon and
						// anything after it are dropped.
						parmDrive = st.nextToken();
						setFileName((parmValue + ":" + parmDrive));
					}
					catch (NoSuchElementException e)
					{
						setFileName(parmValue);
						System.out.println("AFTPut Info: Source file - missing drive letter.");
					}
					System.out.println("File after parsing is " + getFileName());				
				}					

				else if (parmName.equals("-iterations") || parmName.equals("-i"))
				{
					try
					{
						setIterations(Integer.parseInt(parmValue));
					}
					catch (NumberFormatException e)
					{
						System.out.println("AFTPut Error: (2)Invalid string format. " +
											e.toString());
					}
				}
				
				else if (parmName.equals("-destination") || parmName.equals("-d"))
				{
					String parmDrive = "";
					try
					{
						parmDrive = st.nextToken();
						setDestination((parmValue + ":" + parmDrive));
					}
					catch (NoSuchElementException e)
					{
						setDestination(parmValue);
						System.out.println("AFTPut Info: Destination - missing drive letter.");
					}
					if (getTracing())
						System.out.println("Destination after parsing is " + getDestination());
				}
				
				else if (parmName.equals("-source") || parmName.equals("-s"))
				{
					String parmDrive = "";
					try
					{
						parmDrive = st.nextToken();
						setSource((parmValue + ":" + parmDrive));
					}
					catch (NoSuchElementException e)
					{
						setSource(parmValue);
						System.out.println("AFTPut Info: Source - missing drive letter.");
					}
					if (getTracing())
						System.out.println("Source after parsing is " + getSource());
				}
				
				else if (parmName.equals("-user") || parmName.equals("-u"))
					setUserId(parmValue);
				
				else if (parmName.equals("-tracing") || parmName.equals("-t"))
				{
					// Any value other than "yes" in any case, including a missing value, turns
					// tracing off.
					if (parmValue.equalsIgnoreCase("yes"))
						setTracing(true);
					else
						setTracing(false);
				}
				
				else if (parmName.equals("-replace") || parmName.equals("-r"))
				{
					if (parmValue.equalsIgnoreCase("yes"))
						setReplace(true);
					else
						setReplace(false);
				}

			}

			try
			{		
				// If opening the connection throws IPException, login and all stores are skipped,
				// but the statistics below are still printed, both as zero.
				establishConnection();
			
				mClient.setTracing( getTracing() );
				
				// The fallback to the system user name applies only when -u was absent. A -u with
				// no value leaves "" and is used as given.
				if ( getUserId().equals( " " ) )
				{
					try
					{
							setUserId(System.getProperty( "user.name" ));
					}
					catch (SecurityException e)
					{
							System.out.println("AFTPut Error: (1)Security violation encountered. " +
												e.toString());
					}
				}
				// The result of login is not checked, so stores are attempted even after a failed
				// login.
				login(null);
						
				// This exit happens after login but before logout, closeConnection and the
				// statistics.
				if (getSource().equals(" ") && getFileName().equals(" "))
				{
					System.out.println("AFTPut Error: Source or file parameter was not entered - exiting program!");
					System.exit(0);
				}
										
				// When both -s and -f are given, the single source is stored first. Without -d,
				// the destination is still " " when passed to the store.
				if (!getSource().equals(" "))
				{
					performStore(getDestination());
				}
				
				if (!getFileName().equals(" "))
				{
					// Overwrites mSourcePath and mDestPath line by line, so the command-line
					// values are no longer held afterward.
					processFileStoreRequests();
				}
						
				logout();
				try
				{		
					mClient.closeConnection();
				}
				catch (AFTException e)
				{
					System.out.println("AFTPut Error: Close connection failed. " + e.toString());
				}
			}
			catch (IPException e)
			{
				System.out.println("AFTPut Error: Open connection failed. " + e.toString());
			}
		
			displayStoreStatistics();
		}
	}
	//	end store document constructor

	// -----------------------------------------------------------------------
	// Call API's store document process and return the return code.
	// -----------------------------------------------------------------------
	private int performStore(String theDestination)
	{
		int aReturnCode     = 0;
		long aBeginTime     = 0;
		long anEndTime      = 0;
		
		if (getTracing())
			System.out.println("Attempting to store source " + getSource());
			
		try
		{
			for (int i = 0; i < getIterations(); i++)
			{
				aBeginTime = System.currentTimeMillis();
				aReturnCode = mClient.storeDocument(getSource(), theDestination);		
				anEndTime = System.currentTimeMillis();
			
				if (aReturnCode == SUCCESSFUL)
				{
					System.out.println("Stored " + theDestination + " in " +
										(anEndTime - aBeginTime) + "ms");
					mSuccessCount += 1;
				}
				else			
					if (aReturnCode == FILE_ALREADY_EXISTS && getReplace())
					{
						aReturnCode = mClient.deleteDocument(theDestination);
						if (aReturnCode == SUCCESSFUL)
						{
							aBeginTime = System.currentTimeMillis();
							aReturnCode = mClient.storeDocument(getSource(), theDestination);
							anEndTime = System.currentTimeMillis();
							if (aReturnCode == SUCCESSFUL)
							{
								System.out.println("Stored " + theDestination + " in " +
										(anEndTime - aBeginTime) + "ms");
								mSuccessCount += 1;
							}
							else
							{
								System.out.println("AFTPut error storing " + theDestination + ", error code = "
										+ aReturnCode);
								mFailedCount += 1;
							}
						}
						else
							System.out.println("AFTPut error deleting " + theDestination +
										", error code = " + aReturnCode);
					}
					else
					{
						System.out.println("AFTPut error storing " + theDestination + ", error code = "
										+ aReturnCode);
						mFailedCount += 1;
					}
			}
		}
		catch (AFTException e)
		{
			System.out.println("AFTPut error storing " + theDestination + " " +
								e.toString());
			// An exception is reported with the access-denied code, whatever its real cause.
			aReturnCode = AFTData.ERROR_ACCESS_DENIED;
			mFailedCount += 1;
		}
		
		return (aReturnCode);
	}
	
	// -----------------------------------------------------------------------
	// Loop through list of file specified store requests and perform each
	// request
	// -----------------------------------------------------------------------
	public void processFileStoreRequests()
	{
		if (getTracing())
			System.out.println("Attempting to process sources in file " + getFileName());
			
		try
		{
			File aFileObject = new File(getFileName());
			FileReader aFileReader = new FileReader(aFileObject);
			BufferedReader aBufferedReader = new BufferedReader(aFileReader);
											
			String aString = "";
			while ((aString = aBufferedReader.readLine()) != null)
			{
				// Each line holds "source destination" separated by a space.
				StringTokenizer aToken = new StringTokenizer(aString, " ");
				// Cleared to "" so that a blank or one-token line cannot reuse the previous line's
				// pair. Such a line raises NoSuchElementException, prints an error and is skipped
				// by the check below.
				setSource("");
				setDestination("");
				try
				{
					// StringTokenizer treats runs of spaces as one separator and ignores tokens
					// after the second, so a path cannot contain a space.
					setSource(aToken.nextToken());
					setDestination(aToken.nextToken());
				}
				catch (NoSuchElementException e)
				{
					System.out.println("AFTPut Error: (2)Invalid token element. " + e.toString());
				}
				if (!getSource().equals("") && !getDestination().equals(""))
				{
					performStore(getDestination());
				}
			}

			// Close the buffered reader object
			try
			{
				// The close is reached only after every line has been read. An IOException during
				// reading jumps to the handler below instead.
				aBufferedReader.close();
			}
			catch (IOException e)
			{
				System.out.println("AFTPut Error: (2)Error on file close. " +
									e.toString());
			}
		}
		catch (FileNotFoundException e)
		{
		  System.out.println("AFTPut Error: File " + getFileName() + " does not exists!" +
							e.toString());
		}

		catch (SecurityException e)
		{
			System.out.println("AFTPut Error: (2)Security violation encountered. " +
								e.toString());
		}

		catch (IOException e)
		{
			System.out.println("AFTPut Error: Invalid file read. " +
								e.toString());
		}
	}

	/**
	 * Returns SUCCESSFUL or throws the IPException raised by the AFTClient constructor; it never
	 * returns another code.
	 */
	private int establishConnection()
		throws IPException
	{
		System.out.println("Establishing connection");
		mClient = new AFTClient(getHostAddress(), getPort());
		System.out.println("Connection established");
		return SUCCESSFUL;
		
	}
	
	private int login(String thePswd)
	{
		if (getTracing())
			System.out.println("Attempting to login user....");
		try 
		{
			// The password passed here is null when called from the constructor.
			mClient.login(getUserId(), thePswd);
			return SUCCESSFUL;
		} 
		catch (AFTException e)
		{
			// The exception text is discarded; the caller sees only this code.
			return AFTData.ERROR_ACCESS_DENIED;
		}
	}

	private int logout()
	{
		if (getTracing())
			System.out.println("Attempting to logout user....");
		try 
		{
			mClient.logout();
			return SUCCESSFUL;
		} 
		catch (AFTException e)
		{
			return AFTData.ERROR_ACCESS_DENIED;
		}
	}

	// -----------------------------------------------------------------------
	// Display AFT put help messages from the command line.
	// -----------------------------------------------------------------------
	public void displayAFTPutHelp()
	{
		System.out.println("aftput");
		// The single-letter forms listed here are the first letters matched in the constructor's
		// if-else chain.
		System.out.println("\nThe capitalized letter of each parameter can be used instead of the full word.");
		System.out.println("\n   -User:        <user id>");
		System.out.println("   -Address:     <ip address of host>");
		System.out.println("   -Port:        <ip port number>");
		System.out.println("   -Iterations:  <number of times to store a file>");
		System.out.println("   -File:        <filename with fully qualified source paths & fully qualified destination paths ");
		System.out.println("                  to be stored. Paths must be separated by a space>");
		System.out.println("   -Source:      <fully qualified path, including filename, to be stored>");
		System.out.println("   -Destination: <fully qualified path, including filename, where source is to be stored>");
		System.out.println("   -Tracing:     <yes/no representing if tracing turned on or off>");
		System.out.println("   -Replace:     <yes/no representing whether to replace file if already exists>");
		System.out.println("   -Help:        <aftput help>");
	}

	// -----------------------------------------------------------------------
	// Display store summary information
	// -----------------------------------------------------------------------
	public void displayStoreStatistics()
	{
		// The totals count store attempts, so iterations multiply them. For example, two list
		// lines with -i:3 that all succeed print 6.
		System.out.println("Number of successful stores: " + mSuccessCount);
		System.out.println("Number of failed stores: " + mFailedCount);
	}

	// -----------------------------------------------------------------------
	// Set values for internal parameters
	// -----------------------------------------------------------------------
	private void setHostAddress(String theAddress)
	{
		mAddress = theAddress;
	}

	private void setFileName(String theFile)
	{
		mFile = theFile;
	}

	private void setSource(String theSourcePath)
	{
		mSourcePath = theSourcePath;
	}

	private void setDestination(String theDestPath)
	{
		mDestPath = theDestPath;
	}

	private void setUserId(String theUserId)
	{
		mUserId = theUserId;
	}

	private void setIterations(int theIterations)
	{
		mIterations = theIterations;
	}

	private void setPort(int thePort)
	{
		mPort = thePort;
	}

	private void setTracing(boolean theTracingInd)
	{
		mTracing = theTracingInd;
	}

	private void setStatic(boolean theInitState)
	{
		mStatic = theInitState;
	}

	private void setReplace(boolean theReplaceInd)
	{
		mReplace = theReplaceInd;
	}

	// -----------------------------------------------------------------------
	// Retrieve values for internal parameters
	// -----------------------------------------------------------------------
	private String getHostAddress()
	{
		return mAddress;
	}

	private String getFileName()
	{
		return mFile;
	}

	private String getSource()
	{
		return mSourcePath;
	}

	private String getDestination()
	{
		return mDestPath;
	}

	private String getUserId()
	{
		return mUserId;
	}

	private int getIterations()
	{
		return mIterations;
	}

	private int getPort()
	{
		return mPort;
	}

	private boolean getTracing()
	{
		return mTracing;
	}

	private boolean getStatic()
	{
		return mStatic;
	}

	private boolean getReplace()
	{
		return mReplace;
	}

}
