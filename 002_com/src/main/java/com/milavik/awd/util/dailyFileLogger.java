package com.milavik.awd.util;

import com.milavik.awd.util.whiteboard.wbDataset;

/**

    Description: An iLogger object that takes in a message and writes it using
	a FileWriter.  It subclasses fileLogger and adds dated directories based
	on the year and month of the entry, with one log file per day.  A subdirectory
	similar to /2004/5 is created when the file name is built, so that the
	entries for that day can be flushed into it.
 */
public class dailyFileLogger extends fileLogger
{
	private String baseDir = null;
	private java.util.Calendar date = null;
	private int day = 0;
	
	
	/**
		Construct a dailyFileLogger. Takes no action.
	*/
	public dailyFileLogger()
	{
	}
	
	/**
		Construct a dailyFileLogger. Call init to set up the file.
	*/
	public dailyFileLogger( String baseDir )
	{
		wbDataset wb = new wbDataset();
		wb.set( "baseDirectory", baseDir );
		// Daily files are flushed every 5000 ms unless init is called with a different
		// pauseMillis.
		wb.set( "pauseMillis", "5000" );
		
		try
		{
			init( wb );
		}
		catch( awdError e )
		{
			System.out.println( new StringBuffer("dailyFileLogger::dailyFileLogger - ").append(e.getMessage()).toString() );
			e.printStackTrace();
		}
	}
	
	/**
		Initialize with the arguments in data. Override the fileLogger
		method so that the variables for this instance can be setup.<br>
		The arguments are the baseDirectory and pauseMillis. The baseDirectory
		contains the default write location.
		@param baseDirectory - the root of the directory structure in which entries will be created.
		@param pauseMillis - pause duration, in milliseconds, between flush attempts.
	*/
	public void init( wbDataset params ) throws awdError
	{
		baseDir = params.get( "baseDirectory" );
		// The date is read before buildFileName, which needs both it and baseDir to be set.
		date = java.util.Calendar.getInstance();
		
		//  Check for the presence of a trailing separator
		if( StringHelpers.isBlank( baseDir ) )
		{
			// A blank base directory means the current working directory.
			baseDir = new StringBuffer(".").append( java.io.File.separator ).toString();
		}
		else if( !baseDir.endsWith( "\\" ) && !baseDir.endsWith( "/" ) )
		{
			baseDir = baseDir.concat( java.io.File.separator );
		}
		
		// Requires the base directory
		params.set( "fileName", buildFileName() );
		// super.init starts the writer thread, so calling init twice starts a second thread on the
		// same cache.
		super.init( params );
	}
	
	
	/**
		Creates the year/month sub-directory structure based on the date in the object
		and returns the name of the log file for the day.
	*/
	private String buildFileName()
	{
		int year = date.get( java.util.Calendar.YEAR );
		// Calendar.MONTH runs from 0, so May is 4 and becomes directory "5" after the +1 below.
		int month = date.get( java.util.Calendar.MONTH );
		day = date.get( java.util.Calendar.DATE );
		
		StringBuffer buf = new StringBuffer();
		buf.append( baseDir );
		
		// Append the date field values
		buf.append( String.valueOf( year ) );
		buf.append( java.io.File.separator );
		buf.append( String.valueOf( ( month + 1) ) );
		
		// Creates the subdirectories
		java.io.File base = new java.io.File( buf.toString() );
		// mkdirs returns false when the directories already exist, which is the normal case after
		// the first file of a month.
		base.mkdirs();
		
		// Append the filename
		buf.append( java.io.File.separator );
		buf.append( String.valueOf( day ) );
		buf.append( ".log" );
		
		return( buf.toString() );
	}//buildFileName
	
	
	public String getName()
	{
		return new StringBuffer("Daily File Logger (").append(logFileName).append(")").toString();
	}
	
	
	/**
		Retrieve the name of the file to which this instance logs.  In this instance,
		the fileName is built based on the current date.
	*/
	protected String getFileName()
	{
		date = java.util.Calendar.getInstance();
		// Only the day of the month is compared, so a run paused for exactly one month keeps the
		// old file name until the day differs.
		if( date.get( java.util.Calendar.DATE ) != day )
		{
			logFileName = buildFileName();
		}
		
		return( logFileName );
	}//getFileName
	
}
