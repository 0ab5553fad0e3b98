package com.milavik.awd.util;

/**

    <p>Description: Extended java.text.MessageFormat class to provide a
    static list of Message Formats as well as initialize the MessageFormat
    to a static defined list.  Using this class allows textual messages
    that are not context sensitive to be internationalized and built into
    a library.  Once a library of existing formats has been created, one
    may begin to internationalize the messages by calling the save and
    load methods.<br>
<br>
</p>

 * @see java.text.MessageFormat
**/
public class awdMessageFormat extends java.text.MessageFormat
{
	private String code;
	
	public awdMessageFormat( String code, String format )
	{
		super( format );
		
		this.code = code;
		
		// An existing entry for the code keeps its pattern, so text loaded earlier through load()
		// wins over the default given here; this instance then replaces the old one in the map.
		if( messageList.containsKey( code ) )
		{
			awdMessageFormat old = ( awdMessageFormat )messageList.get( code );
			applyPattern( old.toPattern() );
		}
		
		messageList.put( code, this );
	}
	
	public String getCode()
	{
		return( code );
	}
	
	public String message( Object arg0 )
	{
		return( message( new Object[] { arg0 } ) );
	}
	
	public String message( Object arg0, Object arg1 )
	{
		return( message( new Object[] { arg0, arg1 } ) );
	}
	
	public String message( Object[] args )
	{
		StringBuffer buf = new StringBuffer();
		// MessageFormat fills in missing arguments as the literal placeholder, so a null or short
		// args array leaves "{0}" in the text.
		format( args, buf, new java.text.FieldPosition( 0 ) );
		return( buf.toString() );
	}
	
	private static java.util.Map messageList = java.util.Collections.synchronizedMap( new java.util.HashMap() );
	
	public static awdMessageFormat getFormat( String code )
	{
		return( (awdMessageFormat)messageList.get( code ) );
	}
	
	public static awdMessageFormat getFormatIgnoreCase( String code )
	{
		// The scan works on a live view of a synchronized map without holding its lock, so a
		// parallel put can break the iteration.
		java.util.Set keySet = messageList.keySet();
		java.util.Iterator keySetIter = keySet.iterator();
		String msgKey = "";
		
		while( keySetIter.hasNext() )
		{
			msgKey = (String)keySetIter.next();
			if( msgKey.equalsIgnoreCase( code ) )
			{
				return( (awdMessageFormat)messageList.get( msgKey ) );
			}// if ( msgKey.equalsIgnoreCase( code ))
		}// while( keySetIter.hasNext )
		
		return( null );
	}//getFormatIgnoreCase
	
	public static void save( java.lang.String fileName )
	{
		try
		{
			StringBuffer out = new StringBuffer();
			
			java.util.Iterator i = messageList.keySet().iterator();
			while( i.hasNext() )
			{
				String key = (String)i.next();
				awdMessageFormat mf = (awdMessageFormat)messageList.get( key );
				// Patterns are written as raw text, so a pattern containing '=' or '\' may read
				// back differently through Properties in load.
				out.append( key ).append( "=" ).append( mf.toPattern() ).append( "\n" );
			}
			FileHelpers.saveFile( fileName, (out.toString()).getBytes() );
		}
		catch( java.lang.Exception e )
		{
			log.log( e, new StringBuffer("awdMessageFormat::save( ").append(fileName).append(")").toString() );
		}
	}
	
	public static void load( java.lang.String fileName )
	{
		try
		{
			// Load into a temporary table, then populate the message list
			java.util.Properties tmpTable = new java.util.Properties();
			
			// Open the file and load it into the temporary table
			String fileContents = FileHelpers.loadFile( fileName );
			// The contents are read as characters, so no second charset conversion is applied.
			java.io.StringReader in = new java.io.StringReader( fileContents );
			tmpTable.load( in );
			in.close();
			
			java.util.Enumeration e = tmpTable.propertyNames();
			while( e.hasMoreElements() )
			{
				String key = (String)e.nextElement();
				String value = tmpTable.getProperty( key );
				awdMessageFormat mf = awdMessageFormat.getFormat( key );
				if( mf != null )
				{
					// Existing formats are changed in place, so constants such as awdError.EXCEPT
					// pick up the loaded text.
					mf.applyPattern( value );
				}
				else
				{
					mf = new awdMessageFormat( key, value );
				}
			}
		}
		catch( java.lang.Exception e )
		{
			log.log( e, new StringBuffer("awdMessageFormat::load( ").append(fileName).append(")").toString() );
		}
	}
}
