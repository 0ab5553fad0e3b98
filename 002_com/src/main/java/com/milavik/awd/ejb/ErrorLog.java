package com.milavik.awd.ejb;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Date;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 *	Simple class to log errors (java exceptions) to a file.   Mainly used by backend EJBs.
 */
public final class ErrorLog {
	    
	boolean	debugOn = false;	
	FileOutputStream fos;
	
	Date logDTime;
	long logTime;
	
	private String errFname;
	private File errFile;	
	
	/**
	 * Size limit in bytes, here 1 MB, above which the log file is rotated before the next write.
	 */
	static long maxSize	= (1024*1024);  
	
	/**
	 * Default constructor for ErrorLog, determines whether debugging is on, what filename to use,
	 * and initializes time stamp.
	 */
	public ErrorLog() {
		logDTime = new Date();
		logTime = logDTime.getTime();
		debugOn = getDebugOn();
		errFname = getErrorFile();	  	    	    	    
		errFile = new File(errFname);			
	}

	/**
	 * Constructor for ErrorLog, determines whether debugging is on and initializes time stamp, 
	 * uses given filename as errorfile.
	 * @param errFname filename (absolute path) of ErrorLog
	 */
	public ErrorLog(String errFname) {
		logDTime = new Date();
		logTime = logDTime.getTime();
		debugOn = getDebugOn();		
		this.errFname = errFname;
		errFile	= new File(errFname);		
	}
	
	/**
	 * If debug flag is set, writes given string to log with class/method name.
	 * @param o calling object (typically: this)
	 * @param meth calling method name
	 */
	public synchronized void debug(Object o, String meth)
	{
		debug(o.toString() + "::" + meth);
	}
	
	/**
	 * If debug flag is set, writes given string to error log
	 * @param s message to write to logfile
	 */
	public synchronized void debug(String s)
	{	
		// The timestamp is refreshed even when debugging is off.
		logDTime = new Date();
		if (debugOn){
			try{
				// Rotation is checked before each write, and the file is opened in append mode and
				// closed each time, so no handle stays open between calls.
				makeBackupFile(errFile);
				fos	= new FileOutputStream(errFname, true);				
				fos.write(("[" + logDTime + "]" + s + "\r\n").getBytes());
				fos.close();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}		
		}
	}
	 
	/**
	 * Gets the debug flag from jndi (java:/comp/env/debugOn) and returns true or false.
	 * @return boolean true or false depending on if we are debugging or not
	 */
	 public boolean getDebugOn()
	 {
		boolean debug = false;
		String value = "false";

		try {
			InitialContext ic = new InitialContext();
			value = (String)ic.lookup("java:/comp/env/debugOn");
		}
		catch(NamingException ex) {
			ex.printStackTrace();
		}
		// If the lookup fails, value keeps "false". Boolean parsing is case insensitive, and any
		// text other than true gives false.
		value = value.trim();
		if(value == null)
		{
			value = "false";
		}
		debug = new Boolean(value).booleanValue();
		
		return debug;
	}
	  
            
    /**
	 * Gets the name of the error file from jndi (java:/comp/env/errorLogPath).
	 * @return String debugFile error file name
	 */
	  public String getErrorFile()
	  {
		String debugFile = null;

		try	{
			InitialContext ic = new InitialContext();
			debugFile = (String)ic.lookup("java:/comp/env/errorLogPath");

		}
		 catch(NamingException ex){
		    ex.printStackTrace();
		 }		
		 
		 return debugFile;	 
	  }

	  /**
	   * Converts an exception to a string and writes to error log
	   * @param ex exception to log
	   */
	  public synchronized void log(Exception ex) {
		
		logDTime = new Date();
		logTime = logDTime.getTime();
		
		try {		
               		
			makeBackupFile(errFile);			  
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintWriter wr = new PrintWriter(baos,true);
			// The stack trace is rendered into memory, then written as one log entry.
			ex.printStackTrace(wr);
			
			log(baos.toString());
		}
		
		catch(Throwable t)
		{
			t.printStackTrace();
		}
		
	}
	  
	/**
	 * Calls log(String) with a string in the format "obj.toString() :: s"
	 * @param obj normally just the calling module (use 'this')	  
	 * @param s message to log	  
	 */
	 public synchronized void log(Object obj, String s)
	 {
		log(obj.toString() + "::" + s);
	 }           

	/**
	 * Writes given string to error log
	 * @param s message to write to log
	 */

	  public synchronized void log(String s)
	  {
       
		// Stamps the entry with the current time.
		logDTime = new Date();
		try{
			makeBackupFile(errFile);	
               
			fos	= new FileOutputStream(errFname, true);
			
			fos.write(("[" + logDTime + "]" + s + "\r\n").getBytes());
			
			fos.close();
			
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}		 
		
	}
	  
	 /**
	  * Function to check filesize of errorFile and rename to backup name if
	  * size is beyond a max set here.
	  * */
	  private boolean makeBackupFile(File orig){		
		boolean retVal = false;
		try {
			String newName = null;
			
			// Example of the new name: app.log rotated at 5:07:09 on 3 February 2024 becomes
			// app3120245709.log. The month is zero based and fields are not padded, so different
			// times can yield the same name.
			if(orig.length()>maxSize){				
				String errFname = orig.getAbsolutePath();
				int ppos = errFname.lastIndexOf(".");
                
				Calendar cal = Calendar.getInstance();
                
				String date = new StringBuffer()
				.append(cal.get(Calendar.DAY_OF_MONTH))
				.append(cal.get(Calendar.MONTH)) // January == 0
				.append(cal.get(Calendar.YEAR))
				.append(cal.get(Calendar.HOUR_OF_DAY))
				.append(cal.get(Calendar.MINUTE))
				.append(cal.get(Calendar.SECOND))
				.toString();
                
				if(ppos > -1){
					newName = new StringBuffer().append(errFname.substring(0,ppos))
					.append(date)
					.append(errFname.substring(ppos)).toString();
				}
				else {
					newName = errFname + date;
				}
                
				File newFile = new File(newName);
				// If the rename fails, false is returned and writes keep appending to the
				// oversized file.
				retVal = orig.renameTo(newFile);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
        
		return retVal;
	}	  
}
