package com.milavik.awd.util;

/**

    <p>Description:<br>
    Base Error class for the Solutions Engine.  Typically, a descendent
    will initialize itself with an awdMessageFormat specifying the
    arguments in a literal Object array.  The awdMessageFormat is used
    to produce a locale-specific error message.<br>
<br>
The default values for the predefined error messages can be internationalized by
    calling the save and load methods on awdMessageFormat.  The awdMessageFormat class
    provides an easy interface to alter the default text in the error messages.<br>

**/
public class awdError extends java.lang.Exception
{
	/**
	 * Built when the class loads, these formats register under their codes; a pattern already
	 * loaded for the same code replaces the default text.
	 */
	public static final awdMessageFormat EXCEPT	= new awdMessageFormat( "EXCEPT", "A {0} Exception occurred in {1} : {2}." );
	public static final awdMessageFormat INTERR	= new awdMessageFormat( "INTERR", "Internal error {0} has occurred." );
	
	private String errCode;
	
	/**
	 * The timestamp is taken when the error is constructed, not when it is reported.
	 */
	protected timestamp ts = new timestamp();
	protected java.lang.Exception embeddedException = null;
	
	public awdError( awdMessageFormat mf )
	{
		super( mf.message( (Object[]) null ) );
		errCode = mf.getCode();
	}
	
	public awdError( awdMessageFormat mf, Object arg0 )
	{
		super( mf.message( new Object[] { arg0 } ) );
		errCode = mf.getCode();
	}
	
	public awdError( awdMessageFormat mf, Object arg0, Object arg1 )
	{
		super( mf.message( new Object[] { arg0, arg1 } ) );
		errCode = mf.getCode();
	}
	
	public awdError( awdMessageFormat mf, Object arg0, Object arg1, Object arg2 )
	{
		super( mf.message( new Object[] { arg0, arg1, arg2 } ) );
		errCode = mf.getCode();
	}
	
	public awdError( awdMessageFormat mf, Object[] args )
	{
		super( mf.message( args ) );
		errCode = mf.getCode();
	}
	
	public awdError( java.lang.Exception e, java.lang.String location )
	{
		// The getMessage of the wrapped exception may be null, which appears in the message as the
		// text "null".
		super( EXCEPT.message( new Object[] { e.getClass().getName(), location, e.getMessage() } ) );
		errCode = "EXCEPT";
		embeddedException = e;
	}
	
	protected awdError( String errCode, String errMsg )
	{
		super( errMsg );
		this.errCode = errCode;
	}
	
	public java.lang.String formatTimestamp()
	{
		return( ts.toString() );
	}
	
	public java.lang.String report()
	{
		java.io.StringWriter out = new java.io.StringWriter();
		report( out );
		return( out.toString() );
	}
	
	public void report( java.io.OutputStream out )
	{
		// The OutputStreamWriter is flushed but never closed, so the caller's stream stays open.
		report( new java.io.OutputStreamWriter( out ) );
	}
	
	public void report( java.io.Writer out )
	{
		// Locking on the writer keeps reports from several threads from mixing on a shared writer.
		synchronized( out )
		{
			try
			{
				out.write( ts.toString() );
				out.write( " " );
				out.write( getClass().getName() );
				out.write( " : " );
				out.write( errCode );
				out.write( " - " );
				out.write( getMessage() );
				out.flush();
			}
			catch( java.lang.Exception e )
			{
				log.log( e, "awdError::report( java.io.Writer out )" );
			}
		}
	}
	
	public java.lang.String xml()
	{
		StringBuffer buf = new StringBuffer();
		// Code and message are escaped, so '<' or '&' in the message keeps the XML well formed.
		buf.append( "<?xml version=\"1.0\" ?><DST><error><errCode>" );
		buf.append( escapeXml( errCode ) );
		buf.append( "</errCode><errText>" );
		buf.append( escapeXml( getMessage() ) );
		buf.append( "</errText></error></DST>" );
		return( buf.toString() );
	}
	
	private static String escapeXml( String s )
	{
		if( s == null )
			return( null );
		StringBuffer b = new StringBuffer();
		for( int i = 0; i < s.length(); i++ )
		{
			char c = s.charAt( i );
			if( c == '&' )
				b.append( "&amp;" );
			else if( c == '<' )
				b.append( "&lt;" );
			else if( c == '>' )
				b.append( "&gt;" );
			else
				b.append( c );
		}
		return( b.toString() );
	}
	
	public String getCode()
	{
		return( errCode );
	}
	
	public static awdError internalError( int errNumber )
	{
		return( new awdError( INTERR, new Integer( errNumber ) ) );
	}
	
	public void printStackTrace()
	{
		// The wrapped exception's trace prints first, then this error's own trace.
		if( embeddedException != null )
		{
			embeddedException.printStackTrace();
		}
		super.printStackTrace();
	}
	
	public void printStackTrace( java.io.PrintStream s )
	{
		if( embeddedException != null )
		{
			embeddedException.printStackTrace( s );
		}
		super.printStackTrace( s );
	}
	
	public void printStackTrace( java.io.PrintWriter s )
	{
		if( embeddedException != null )
		{
			embeddedException.printStackTrace( s );
		}
		super.printStackTrace( s );
	}
	
}
