package com.milavik.awd.aft;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Parses an AFT URL by rewriting it as an HTTP URL, so java.net.URL does the host, port and path
 * parsing.
 */
public class AFTURL 
	{	
	private static final String PROTOCOL_AFT = "AFT";			
	private static final String PROTOCOL_HTTP = "HTTP";
	private static final String SEPARATOR_PROTOCOL = "://";
	
	private URL aftURL = null;	
		
	private String name = "AFTURL";
	
	private static final int BEGGINNING_OF_RESTOF_URL = 
		(PROTOCOL_AFT + SEPARATOR_PROTOCOL).length();
		
	private static final String BACKSLASH = "\\";
		
	/**
	 * Constructor for AFTURL
	 * 
	 * @param theAFTURLName is the URL String to build the AFTURL
	 */
	public AFTURL(String theAFTURLName) throws AFTException
		{
		StringBuffer sbURL = new StringBuffer( theAFTURLName );
		if( sbURL.indexOf( BACKSLASH ) > 0 )
			{
			for( int i = 0; i < sbURL.length(); i++ )
				{
				if( sbURL.substring( i, i+1 ).equals( BACKSLASH ) )
					{
					sbURL.replace( i, i+1, "/" );
					}	
				}	
			}				
						
		String afturlname = sbURL.substring( BEGGINNING_OF_RESTOF_URL );
		
		try
			{
			aftURL = new URL(PROTOCOL_HTTP + SEPARATOR_PROTOCOL+ afturlname );
			}
			catch( MalformedURLException mue )
				{
				throw new AFTException( "ERROR CREATING AFTURL", mue.getMessage() );
				}
			
		return;	
		}
		
	/**
	 * Gets the host for this AFTURL
	 * 
	 * @return An AFTURL has a host because it is treated as an HTTP URL, so the host of this
	 *         AFTURL object is determined using the HTTP host name and port information.
	 */
	public String getHost()
		{
		return aftURL.getHost();		
		}
		
	/**
	 * Gets the path for this AFTURL
	 * 
	 * @return An AFTURL has a path because it is treated as an HTTP URL, so the path of this
	 *         AFTURL object is determined using the HTTP URL's path
	 */
	public String getPath()
		{
		return aftURL.getPath();
		}
		
	/**
	 * Gets the port for this AFTURL
	 * 
	 * @return An AFTURL has a port because it is treated as an HTTP URL, so the port of this
	 *		   AFTURL object is determined using the HTTP URL's port
	 */
	public int getPort()
		{
		// Returns -1 when the URL has no port.
		return aftURL.getPort();
		}
		
	/**
	 * Gets the File (inlcuding path) for this AFTURL
	 * 
	 * @return An AFTURL has a file because it is treated as an HTTP URL, so the file of this
	 *		   AFTURL object is determined using the HTTP URL's file name.
	 */
	public String getFile()
		{
		return aftURL.getFile();
		}
		
	/**
	 * Gets the User Info (username/password) for this AFTURL
	 * 
	 * @return An AFTURL has a user info because it is treated as an HTTP URL, so the user info
	 *		   of this AFTURL object is determined using the HTTP URL's user info
	 */
	public String getUserInfo()
		{
		return aftURL.getUserInfo();
		}
		
	/**
	 * Gets the Query String for this AFTURL
	 * 
	 * @return An AFTURL has a Query String because it is treated as an HTTP URL, so the Query String
	 *		   of this AFTURL object is determined using the HTTP URL's Query String
	 */
	public String getQuery()
		{
		return aftURL.getQuery();
		}
		
	/**
	 * Gets the  Reference for this AFTURL
	 * 
	 * @return An AFTURL has a reference because it is treated as an HTTP URL, so the reference
	 *		   of this AFTURL object is determined using the HTTP URL's reference 
	 */
	public String getRef()
		{
		return aftURL.getRef();
		}
		
	/**
	 * The protocol of an AFTURL is always AFT
	 */
	public String getProtocol()
		{
		return PROTOCOL_AFT;
		}
		
	public String toString()
		{
		StringBuffer sbRetValue = new StringBuffer( aftURL.toString() );
		
		sbRetValue.replace( 0, BEGGINNING_OF_RESTOF_URL + 1, "AFT://" );
		
		return sbRetValue.toString();
		}
	
}
