package com.milavik.awd.util;

import com.milavik.awd.util.whiteboard.wbDataset;

import java.io.FileWriter;
import java.util.List;

/**

    Description: iLogger object that takes in a message and writes it using
	a FileWriter.  The parameters passed into the initializer can be
	fileName and pauseMillis.<br><br>
	The fileName is the name of the file where entries will be written.
	The pause defaults to 5000 milliseconds (5 seconds).
 */
public class fileLogger implements iLogger, java.lang.Runnable
{
	protected java.util.ArrayList list = new java.util.ArrayList();
	/**
	 * All access goes through syncList; the raw list is kept only so newList can swap in a fresh
	 * pair.
	 */
	protected java.util.List syncList = java.util.Collections.synchronizedList( list );
	
	protected String logFileName = null;
	protected boolean stop = false;
	protected long sleepLength = 5000;
	
	protected java.lang.Object syncObj = new Object();
	
	
	/**
		Construct a fileLogger. Takes no action.
	*/
	public fileLogger()
	{
	}
	
	
	/**
		Construct a fileLogger. Call init to set up the file.
	*/
	public fileLogger( String fileName )
	{
		wbDataset wb = new wbDataset();
		wb.set( "fileName", fileName );
		
		try
		{
			init( wb );
		}
		catch( awdError e )
		{
			System.out.println( new StringBuffer("fileLogger::fileLogger - ").append(e.getMessage()).toString() );
			e.printStackTrace();
		}
	}
	
	
	/**
		Initialize with the arguments in data.
		@param fileName - Name of the file to write to.
		@param pauseMillis - pause duration, in milliseconds, between flush attempts.
	*/
	public void init( wbDataset params ) throws awdError
	{
		String fileName = params.get( "fileName" );
		String pauseMillis = params.get( "pauseMillis" );
		
		if( StringHelpers.isBlank( fileName ) )
		{
			logFileName = "NS.log";
		}
		else
		{
			logFileName = fileName;
		}
		if( !StringHelpers.isBlank( pauseMillis ) )
		{
			// A non-numeric pauseMillis throws NumberFormatException out of init, not awdError.
			sleepLength = ( new Long( pauseMillis ) ).longValue();
		}
		
		// Start it up
		Thread thread = new Thread( this );
		thread.setPriority( Thread.NORM_PRIORITY - 1 );
		// As a daemon thread, messages still cached when the JVM exits are lost unless stop() runs
		// and the final flush finishes first.
		thread.setDaemon( true );
		thread.start();
	}
	
	
	/**
		Add the message to the cache; messages are dropped while 5000 are pending.
	*/
	private synchronized void addLog(String message)
	{
		// Once 5000 messages are pending, new ones are dropped without any notice until the next
		// flush empties the cache.
		if( syncList.size() < 5000 )
		{
			syncList.add( message );
		}
	}
	
	private synchronized List newList()
	{
		synchronized( syncObj )
		{
			if( syncList.size() > 0 )
			{
				// The full list is handed to the writer and replaced, so logging goes on into the
				// new list while the old one is written without holding the lock.
				List oldList = syncList;
				list = new java.util.ArrayList();
				syncList = java.util.Collections.synchronizedList( list );
				return( oldList );
			}
			else
			{
				return( syncList );
			}
		}
	}
	
	
	/**
		Log the passed message by adding it to the cache. The "real" work is handled within this
	    class by a writer thread.
	*/
	public void log( String message )
	{
		addLog( message );
	}
	
	
	/**
		Set the stop flag to true.
	*/
	public void stop()
	{
		// The writer notices stop only after its current sleep, so a final flush can take up to
		// sleepLength.
		stop = true;
	}
	
	
	/**
		Retrieve the name of this instance.
	*/
	public String getName()
	{
		return new StringBuffer("File Logger (").append(logFileName).append(")").toString();
	}
	
	
	/**
		Thread internal loop. It loops waiting every <b>sleepLength</b> millis to check to see if
	    there are items to write.  If the <b>stop</b> variable
	    is set then it will exit the loop as soon as it finishes flushing the cache and then the thread will terminate.
	    Each log request is added to the Log Cache (<b>syncList</b>).  The original items will remain in the
	    cache until 'flush' is called explicitly or by the internal loop in this class.  <b>Note:</b> log only
	    adds to the cache.
	*/
	public void run()
	{
		try
		{
			while( !stop )
			{
				flush();
				
				// Sleep for the length
				Thread.sleep( sleepLength );
			}
			
			// Clean up what we did not
			flush();
		}
		catch( InterruptedException ex )
		{
			System.out.println( new StringBuffer("Exception in run of fileLogger, ").append(ex.getMessage()).toString() );
		}
	}//run
	
	
	/**
		Called during a logger flush.  It will keep the writer open until
		all the messages have been spooled.  At that time, the writer is closed.
	*/
	protected void flush()
	{
		FileWriter logFile = null;
		
		try
		{
			List tmp = newList();
			
			if( tmp != null )
			{
				int numItems = tmp.size();
				if( numItems > 0 )
				{
					// Open the log file and start sending the cached lines to it
					logFile = new FileWriter( getFileName(), true );
					for( int i = 0; i < numItems; i++ )
					{
						logFile.write( (String)tmp.get( i ) );
						logFile.write( "\n" );
					}
					// If a write fails the batch is not cleared, but it was already removed from
					// the cache, so those messages are lost.
					tmp.clear();
					logFile.close();
				}
			}
		}
		catch( Exception ex )
		{
			System.out.println( new StringBuffer("Exception, in fileLogger, flush ==> ").append(ex.getMessage()).toString() );
		}
		finally
		{
			// Make sure we close the Log File
			try
			{
				if( logFile != null )
				{
					logFile.close();
					logFile = null;
				}
			}
			catch( Throwable exception )
			{
				System.out.println( new StringBuffer("Throwable Exception, in fileLogger, close ==>").append(exception.getMessage()).toString() );
				exception.printStackTrace( System.out );
			}
		}
	}//flush
	
	
	/**
		Retrieve the name of the file to which this instance logs.
	*/
	protected String getFileName()
	{
		return( logFileName );
	}//getFileName
	
}
