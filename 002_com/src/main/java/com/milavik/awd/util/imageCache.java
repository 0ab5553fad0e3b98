/*
 * Keeps a per-host directory of cached files and limits its size. init builds the directory as
 * root plus host name, creating both levels if needed. If sleepMinutes is positive, it also starts
 * a daemon cacheCleaner that reads this instance's myDirectory, maxSize, cleanSleepMinutes and
 * trace. retrieveCacheFile and retrieveCachePath map a document ID to a file inside that directory
 * and refresh its modified time. init must run before any retrieval, since the directory is only
 * set there.
 */
package com.milavik.awd.util;

import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.io.File;
import java.util.ArrayList;

public class imageCache
{
	private String hostName;
	private String myDirectory;
	/**
	 * Size limit in bytes: configured megabytes times 1,000,000. If it is left at zero or below,
	 * init sets it to 10,000,000.
	 */
	private double maxSize;
	/**
	 * Minutes between cleaner passes. Zero or less means no cleaner thread is started.
	 */
	private int cleanSleepMinutes;
	private TraceFlag trace;

	private String tagRootDirectory;
	private String tagMaxSize;
	private String tagCleanSleepMinutes;

	private cacheCleaner cleanerThread;

	/**
	 * Each pass totals the directory size, orders the files oldest first and deletes from the
	 * front until the total fits within maxSize. It then sleeps and repeats.
	 */
	static class cacheCleaner extends Thread
	{
		private boolean active;
		final imageCache outer;

		cacheCleaner( imageCache parent )
		{
				outer = parent;
				active = true;
		}

		public void run()
		{
			while ( active )
			{
				double dirSize = 0;
				File myDir = new File( outer.myDirectory );
				File [] files = myDir.listFiles();
				ArrayList sortedFiles = new ArrayList( files.length );

				// Insertion sort by lastModified, ascending: each file goes in front of the first
				// entry with an equal or later time. For example, times 5, 3, 9 build [5], then
				// [3,5], then [3,5,9].
				for (int i = 0; i < files.length; i++)
				{
					File file = files[ i ];
					dirSize += file.length();
					long modifiedTime = file.lastModified();
					int index = 0;

					for( int ii = 0; ii < sortedFiles.size(); ii++ )
					{
						File f = ( File ) sortedFiles.get( ii );
						long mt = f.lastModified();
						if ( mt >= modifiedTime )
							/// found our position, just insert in front of this guy
							break;
						else
							index++;
					}
					sortedFiles.add( index, file );
				}

				if ( outer.trace.isOn( TraceFlag.DEBUG ) )
					log.debug( new StringBuffer( "	imageCache::cacheCleaner::run - processing cache cleanup for " )
						.append( outer.myDirectory ).append( ".\n		There are " ).append( sortedFiles.size() )
						.append( " file(s) in the cache.\n		The current cache size is " ).append( String.valueOf( dirSize ) )
						.append( ".\n		The maximum cache size is configured to " ).append( String.valueOf( outer.maxSize ) )
						.append( "." ).toString()
					);

				/// start cleaning, oldest files first, always keeping the newest one
				for ( int i = 0; dirSize > outer.maxSize && i < ( sortedFiles.size() - 1 ); i++ )
				{
					// The loop stops one short of the end, so the newest file is never deleted,
					// even if it alone exceeds maxSize. For example, with a maximum of 10,000,000
					// and files of 4M, 5M and 6M (15M in total), deleting 4M leaves 11M and
					// deleting 5M leaves 6M, so the loop stops there.
					File file = ( File ) sortedFiles.get( i );
					dirSize -= file.length();

					if ( outer.trace.isOn( TraceFlag.DEBUG ) )
						log.debug( new StringBuffer( "		imageCache::cacheCleaner::run - processing cache cleanup on directory " )
							.append( outer.myDirectory ).append( ".  Deleting file " ).append( file.getName() )
							.append( ", new Directory size is " ).append( String.valueOf( dirSize ) ).append( ", maximum size is configured to " )
							.append( String.valueOf( outer.maxSize ) ).append( "." ).toString()
						);

					file.delete();
				}

				/// now we sleep!
				try
				{
					// An interrupt only cuts the sleep short; the loop then runs another pass.
					Thread.sleep( outer.cleanSleepMinutes * 60 * 1000 );
				}
				catch ( InterruptedException e ) { }
			}
		}
	}

	public imageCache()
	{
		hostName = null;
		myDirectory = null;
		maxSize = 0;
		cleanSleepMinutes = 0;
		trace = null;

		cleanerThread = null;

		// Configuration keys that init reads from the wbDataset.
		tagRootDirectory = "rootDirectory";
		tagMaxSize ="maxSize";
		tagCleanSleepMinutes = "sleepMinutes";
	}

	/**
	 * With a null config, maxSize stays 0 and cleanSleepMinutes stays 0, so the cache gets the
	 * 10,000,000-byte default and no cleaner. Failure to create either directory throws awdError.
	 */
	public void init( String hostName, wbDataset config, TraceFlag trace ) throws awdError
	{
		this.hostName = hostName;
		this.trace = trace;

		String rootDirectory = null;
		double maxMegs = 0;
		String separator = File.separator;

		if ( config != null )
		{
			rootDirectory = config.get( tagRootDirectory );
			maxMegs = StringHelpers.dblValue( config.get( tagMaxSize ) );
			maxSize = maxMegs * 1000000;
			cleanSleepMinutes = StringHelpers.intValue( config.get( tagCleanSleepMinutes ), 0 );
		}

		if ( StringHelpers.isBlank( this.hostName ) )
		{
			// A blank host name falls back to the host name reported by Core.comms.
			this.hostName = Core.comms.getHost().getName( );
		}

		if ( StringHelpers.isBlank( rootDirectory ) )
		{
			rootDirectory = new StringBuffer( "." ).append( separator ).toString();
		}
		else
		{
			if ( rootDirectory.endsWith( "/" ) == false ||  rootDirectory.endsWith( "\\" ) == false )
				rootDirectory = new StringBuffer( rootDirectory ).append( separator ).toString();
		}

		/// first we ensure that the root directory exists before we
		/// begin attempting to create our cache directory
		File myRootDir = new File( rootDirectory );
		if ( myRootDir.isDirectory() == false )
		{
			if ( trace.isOn( TraceFlag.DEBUG ) )
				log.debug( new StringBuffer( "imageCache::init - root cache directory for host " ).append( hostName )
					.append( ", " ).append( rootDirectory ).append( " doesn't exist, going to create it...").toString()
				);

			// mkdir creates only the last path element, so the root's parent must already exist.
			if ( myRootDir.mkdir() == false )
			{
				if ( trace.isOn( TraceFlag.DEBUG ) )
					log.debug( new StringBuffer( "imageCache::init - root cache directory for host " ).append( hostName )
						.append( ", " ).append( rootDirectory ).append( " couldn't be created, can't continue!" ).toString()
					);

				throw new awdError( "INVALID_ROOT_CACHE_DIR",
					new StringBuffer( "The root cache directory " ).append( rootDirectory )
						.append( " for host " ).append( hostName ).append( " couldn't be created!" ).toString()
				);
			}
			else if ( trace.isOn( TraceFlag.DEBUG ) )
				log.debug( new StringBuffer( "imageCache::init - root cache directory for host " ).append( hostName )
					.append( ", " ).append( rootDirectory ).append( " has been created." ).toString()
				);
		}

		/// ok, so lets now get our cache directyory straight here...
		myDirectory = new StringBuffer( rootDirectory ).append( this.hostName ).append( separator ).toString();
		// For example, root "./" and host "srv1" give the cache directory "./srv1/".
		File myDir = new File( myDirectory );
		if ( myDir.isDirectory() == false )
		{
			if ( trace.isOn( TraceFlag.DEBUG ) )
				log.debug( new StringBuffer( "imageCache::init - cache directory for host " ).append( hostName )
					.append( ", " ).append( myDirectory ).append( " doesn't exist, going to create it...").toString()
				);

			if ( myDir.mkdir() == false )
			{
				if ( trace.isOn( TraceFlag.DEBUG ) )
					log.debug( new StringBuffer( "imageCache::init - cache directory for host " ).append( hostName )
						.append( ", " ).append( myDirectory ).append( " couldn't be created, can't continue!" ).toString()
					);

				throw new awdError( "INVALID_CACHE_DIR",
					new StringBuffer( "The cache directory " ).append( myDirectory )
						.append( " for host " ).append( hostName ).append( " couldn't be created!" ).toString()
				);
			}
			else if ( trace.isOn( TraceFlag.DEBUG ) )
				log.debug( new StringBuffer( "imageCache::init - cache directory for host " ).append( hostName )
					.append( ", " ).append( myDirectory ).append( " has been created." ).toString()
				);
		}

		/// ok, 10 megs if no size was specified...
		if ( maxSize <= 0 )
			maxSize = 10000000;

		if ( this.trace.isOn( TraceFlag.DEBUG ) )
			log.debug( new StringBuffer( "imageCache::init - initialization complete for host " ).append( this.hostName )
				.append( ", cache directory is " ).append( myDirectory ).append( ", max cache size is " ).append( String.valueOf( maxSize ) )
				.append( ", sleep for " ).append( String.valueOf( cleanSleepMinutes ) ).append( " minutes between cache cleanups." ).toString()
			);

		if ( cleanSleepMinutes <= 0 )
		{
			/// zero sleep minutes, so we do not clean this cache.
			if ( trace.isOn( TraceFlag.DEBUG ) )
				log.debug( "imageCache::init - 'sleepMinutes' was not defined or was set to zero, therefore this cache manager will not clean its cache of images." );

			return;
		}

		/// ok now we create a thread that handles cleaning out our cache
		cleanerThread = new cacheCleaner( this );
		// As a daemon, the cleaner does not keep the JVM alive.
		cleanerThread.setDaemon( true );
		cleanerThread.start();
	}

	/**
	 * Builds the path as myDirectory followed by documentID. The file need not exist; null is
	 * returned when the path resolves outside the cache directory or an exception occurs.
	 */
	public File retrieveCacheFile( String documentID )
	{
		/// create the composite file name of the documentID
		String fileName = new StringBuffer( String.valueOf( myDirectory ) ).append( documentID ).toString();

		/// touch the file so the cleaner treats it as recently used
		try
		{
			File file = new File( fileName );
			// Rejects IDs such as "../other/x" whose canonical path leaves the cache directory.
			if ( !isInCacheDirectory( file ) )
				return null;

			// Refreshing the timestamp moves the file to the newest end of the cleaner's age
			// order, so it is deleted later.
			if ( file.exists() )
				file.setLastModified( System.currentTimeMillis() );

			return file;
		}
		catch ( Exception e )
		{
			log.log( e, new StringBuffer( "imageCache::retrieveCachePath - " ).append( hostName ).toString() );
			return null;
		}
	}

	/**
	 * Compares canonical paths, adding a trailing separator to the base first, so that "/c/srv1"
	 * does not accept "/c/srv10/x".
	 */
	private boolean isInCacheDirectory( File file ) throws java.io.IOException
	{
		String base = new File( String.valueOf( myDirectory ) ).getCanonicalPath();
		String path = file.getCanonicalPath();
		return path.equals( base ) || path.startsWith( base.endsWith( File.separator ) ? base : base + File.separator );
	}

	public String retrieveCachePath( String documentID, Boolean documentExists )
	{
		documentExists = Boolean.FALSE;

		File file = retrieveCacheFile( documentID );
		if ( file == null )
		{
			return null;
		}

		try
		{
			if ( file.exists() )
				documentExists = Boolean.TRUE;

			// Returns the resolved canonical path whether or not the file exists; null comes back
			// only when the file is rejected or canonicalization throws.
			return file.getCanonicalPath();
		}
		catch ( Exception e ) {}

		return null;
	}
}
