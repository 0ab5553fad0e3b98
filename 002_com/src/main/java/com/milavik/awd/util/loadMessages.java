package com.milavik.awd.util;

import com.milavik.awd.ns2.Core;
import com.milavik.awd.util.whiteboard.wbDataset;

/**
 * Utility class, used to init a singleton message array.
 */
public class loadMessages implements iLoadable
{
	/**
	 * The message file name to load from.  Xml tag value, from ns.xml.
	 */
	private static final String tagFileName = "messageFileName";

	public loadMessages(){ }

	public String getName() { return "loadMessages"; }

	/**
	 * Asks the object to load its ini data.  It is possible for the initData to
	 * be null.
	 */
	public void init( wbDataset initData ) throws awdError
	{
		try
		{
			log.debug( new StringBuffer( "	" ).append( Core.serverName ).append( " Message Loader, loading messages..." ).toString() );
			// A null initData throws here; the exception is caught and logged, and nothing is
			// loaded.
			String fileName = initData.get( tagFileName );
			if ( StringHelpers.isBlank( fileName ) )
				log.debug( new StringBuffer( "	" ).append( Core.serverName )
					.append( " Message Loader, unable to load messages from file, no file name was defined in the ns.xml file!" ).toString()
				);
			else
			{
				log.debug( new StringBuffer( "	" ).append( Core.serverName ).append( ", Loading messages from file " ).append( fileName ).append( "..." ).toString() );

				awdMessageFormat.load( fileName );
			}
		}
		catch ( Exception e )
		{
			// All failures, including a failed load, are logged and never reach the caller, so
			// startup continues without messages.
			log.log( e, "loadMessages::init" );
		}
	}
}
