/*
 * Holds the constants shared by the transfer client: command words that begin requests to the
 * server, numeric return codes checked against server replies and data-processor results, and
 * default buffer sizes.
 */
package com.milavik.awd.nsaft;

/**
<P>Title: AFT

<P>Description:
This class contains only the static constants used in the AFT System.
*/

public class AFTData {
	// Commands
   static final String RETRIEVE              = "RETRIEVE";
   static final String LOGIN                 = "LOGIN";
   static final String LOGOUT                = "LOGOUT";
   static final String REQUESTDATALINK       = "REQUESTDATALINK";
   static final String REQUESTPASSIVEDATALINK= "REQUESTPASSIVEDATALINK";
   static final String REQUESTSHAREDPASSIVEDATALINK= "REQUESTSHAREDPASSIVEDATALINK";
   static final String BLOCKRETRIEVE         = "BLOCKRETRIEVE";
   static final String STOREWITHCRC          = "STOREWITHCRC";
   static final String ABORT                 = "ABORT";
   static final String DELETE                = "DELETE";
   /**
    * The raw commands are not sent to the server; they go only to the data processor's setCommand,
    * so it works on a byte array instead of a stream.
    */
   static final String RETRIEVE_RAW          = "RETRIEVE_RAW";
   static final String STORE_RAW			 = "STORE_RAW";

	// Return codes
	public static final int SUCCESS                            = 0;
    /**
     * requestDataLink also returns this when the data-link reply is missing or malformed.
     */
    public static final int ERROR_NO_SUCCESS                   = 1;
	public static final int ERROR_FILE_NOT_FOUND               = 2;
	public static final int ERROR_PATH_NOT_FOUND               = 3;
	/**
	 * The client also returns this when a local file cannot be opened or is not a regular file.
	 */
	public static final int ERROR_ACCESS_DENIED                = 5;
	public static final int ERROR_CRC						   = 23;
	public static final int ERROR_BAD_LENGTH				   = 24;
	public static final int ERROR_FILE_EXISTS	               = 80;

	// Maximum transacation sizes
    static final int DEFAULT_MAX_READ_BUFFER                     = 0x20000;
    static final int DEFAULT_MAX_WRITE_BUFFER                    = 0x20000;

} // End AFTData
