package com.milavik.awd.util;

import com.milavik.awd.util.whiteboard.wbDataset;

/**

    Description: iLogger object that writes with println.
 */
public class consoleLogger implements iLogger
{
	private boolean go = true;
	
	
	/**
		Construct a consoleLogger. Takes no action.
	*/
	public consoleLogger()
	{
	}
	
	
	/**
		Log the passed message to the console.
	*/
	public void log( String message )
	{
		// After stop() messages are dropped silently; nothing turns logging back on.
		if ( go )
		{
			System.out.println( message );
		}
	}
	
	
	/**
		No-op implementation of init( wbDataset ) in the iLogger interface.
	*/
	public void init( wbDataset params ) throws awdError
	{
		/* No-Op */
	}
	
	
	public void stop()
	{
		go = false;
	}
	
	
	public String getName()
	{
		return "Console Logger";
	}
	
}
