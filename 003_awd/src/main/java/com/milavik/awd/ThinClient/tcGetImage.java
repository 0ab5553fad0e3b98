/*
 * Serves one image to the browser. It takes the user id from the session and the key, page,
 * rotation, scale and format from the submitted form, puts them on dataHost and asks
 * tcNetServer.getImage for the bytes. The bytes go back as image/jpeg. A null result or any
 * exception sends a fixed plain-text message instead.
 */
package com.milavik.awd.ThinClient;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.log;
import com.milavik.ecomm.ECommError;
import com.milavik.ecomm.ECommUtil;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

///////////////////////////////////////////////////////////////////////////////
// Class tcGetImage
//
//    This class is used to get an image from the application server.
///////////////////////////////////////////////////////////////////////////////
public class tcGetImage extends tcMain
{
	private static final String errMsg = "Unable to load source image.";
	/**
	 * Encoded once with the platform default charset and shared by every failure path below.
	 */
	private static final byte[] errBuf = errMsg.getBytes();	

    
  ///////////////////////////////////////////////////////////////////////////////////
  // service 
  //
  //    Process the get image request.
  ///////////////////////////////////////////////////////////////////////////////////
  public void service( HttpServletRequest request, HttpServletResponse response, ECommUtil util )
		throws Exception
  {
  	try
		{
			// Connect to the web server
			init( request, response, util );

			//
			// Get the parameters
			//
			parseFormData();

			//
			// Read the input
			//
			String userId = getSessionString( stdFields.UserID.getName() );
			String Key = getField( "DATA_key" );
			String pageNumber = getField( "DATA_pageNumber" );
			String rotation = getField( "DATA_rotation" );
			String scale = getField( "DATA_scale" );
			String format = getField( "DATA_format" );

			//
			// Move the parameters to the dataset
			//
			stdFields.UserID.set( dataHost, userId );
			stdFields.ObjectKey.set( dataHost, Key );

			//
    	// Set Parameters to reasonable defaults
			//
			if ( StringHelpers.isBlank( pageNumber ) )
				pageNumber = "1";
			if ( StringHelpers.isBlank( rotation ) )
				rotation = "0";
			if ( StringHelpers.isBlank( scale ) )
				scale = "1.0";
			if ( StringHelpers.isBlank( format ) )
				format = "JPEG";

			// Every value is set as a string; a request that posts only DATA_key sends page 1,
			// rotation 0, scale 1.0 and format JPEG.
			dataHost.set( "page", pageNumber );
			dataHost.set( "rotation", rotation );
			dataHost.set( "scale", scale );
			dataHost.set( "format", format );

			// getImage logs and swallows a tcError, such as the invoker not being created, and
			// returns null instead of throwing.
			byte[] buf = tcNetServer.getImage( util, sessionData, dataHost, trace );

			// A null buffer is the failure signal from getImage, so the response still completes,
			// but with the error text in place of an image.
			if ( buf == null )
			{
  			response.setContentType( "text/plain" );
				ServletOutputStream out = response.getOutputStream();
				out.write( errBuf, 0, errBuf.length );
			}
			else
			{
  			response.setContentType( "image/jpeg" );
				ServletOutputStream out = response.getOutputStream();
				out.write( buf, 0, buf.length );
			}
		}
		
		catch ( ECommError e ) 
		{
  		// The browser gets the same text for ECommError and any other exception; only the log
  		// shows which failure happened.
  		response.setContentType( "text/plain" );
			ServletOutputStream out = response.getOutputStream();
			out.write( errBuf, 0, errBuf.length );
			log.log( e, "tcGetImage.service" );
		}
		
		catch ( Exception e )
		{
  		response.setContentType( "text/plain" );
			ServletOutputStream out = response.getOutputStream();
			out.write( errBuf, 0, errBuf.length );
			log.log( e, "tcGetImage.service" );
		}
  }
}
