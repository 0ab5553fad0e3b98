package com.milavik.awd.aft;

/**
* <p>Defines the common constants needed to perform the various AFT related
*  processes. </p>
* <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; <b>Any client needing to use the AFTClient class must import this package.</b>
* <br><br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; <i>Sample imports:</i>
* <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; <i>import com.milavik.awd.aft.*;</i>
* <br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; <i>import com.milavik.awd.aft.AFTClient;</i>
* @see        jevent
* @see        jthread
* @see        com.milavik.awd.aft.AFTClient
*/

public class AFTData
{
    /**
     * Command names are compared with String.equals against the command passed to
     * AFTDataProcessor.setCommand, so the exact spelling and case matter.
     */
    static final String RETRIEVE = "RETRIEVE";
	static final String LOGIN = "LOGIN";
	static final String LOGOUT = "LOGOUT";
    static final String REQUESTDATALINK = "REQUESTDATALINK";
	static final String REQUESTPASSIVEDATALINK = "REQUESTPASSIVEDATALINK";
	static final String REQUESTSHAREDPASSIVEDATALINK = "REQUESTSHAREDPASSIVEDATALINK";
	static final String BLOCKRETRIEVE = "BLOCKRETRIEVE";
    static final String STOREWITHCRC = "STOREWITHCRC";
	static final String ABORT = "ABORT";
	static final String DELETE = "DELETE";
	/**
	 * Return codes reported to callers; 0 means success and every other value is a failure.
	 */
	public static final int SUCCESS = 0;
    public static final int ERROR_NO_SUCCESS = 1;
	public static final int ERROR_FILE_NOT_FOUND = 2;
	public static final int ERROR_PATH_NOT_FOUND = 3;
	public static final int ERROR_ACCESS_DENIED = 5;
	public static final int ERROR_CRC = 23;
    public static final int ERROR_BAD_LENGTH = 24;
    public static final int ERROR_FILE_EXISTS = 80;

 	/**
 	 * Sizes in bytes: 131072 is 128 KiB. AFTDataProcessor's m_buff is allocated at this size,
 	 * which caps how much retrieve() receives per chunk.
 	 */
 	static final int DEFAULT_MAX_READ_BUFFER = 131072;
    static final int DEFAULT_MAX_WRITE_BUFFER = 131072;
}
