package com.milavik.awd.ThinClient;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.AWDBase64;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.ecomm.ECommError;
import com.milavik.ecomm.ECommUtil;

import java.io.ByteArrayOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/////////////////////////////////////////////////////////////////////////////
// Class tcUploadSource
//
//		This class is used to upload an image/text to the application server.
/////////////////////////////////////////////////////////////////////////////
public class tcUploadSource extends tcMain
{

  /////////////////////////////////////////////////////////////////////////////
  ///
  /// service - entry point for all browser requests
  ///
  /////////////////////////////////////////////////////////////////////////////
	public void service( HttpServletRequest request, HttpServletResponse response, ECommUtil util )
		throws Exception
	{
		String result = errorHTMLPage;
  	try
		{	
			// Get a connection to the web server
			init( request, response, util );                    
						
			// Get the parameters
			parseSelection();		// handle results of the selection list screen
			// Both parses must finish before any getField call, so the upload fields are
			// available.
			parseFormData();		// Get data from previous form, if one submitted
      
			//
			// What type of source do they have uploaded from the client? 
			//
			String sourceFlag = getField( "DATA_SourceFlag" );
			// A missing DATA_SourceFlag gives null, and the equalsIgnoreCase call below then
			// throws. That lands in the catch, and the error page is shown.
			String text = getField( "DATA_text" );
      
			// ---------------------------------------------------------------------------- //
			// Make sure the password string gets placed on the data host structure 
			// ---------------------------------------------------------------------------- //
			String passwd = (String) sessionData.get( stdFields.Password.getName() );
			// The password from the session is added whether or not it is blank, the same as in
			// tcAddPassword.
			dataHost.newChild( stdFields.Password.getName(), passwd );
				
			//
			// Do they want to upload text or a file?
			//
			if ( sourceFlag.equalsIgnoreCase( "upload" ) )
			{
				//
				// Format the file for transfer
				//
				wbDataset img = dataHost.newChild( stdFields.Image.getName() );
  			// The encoding attribute tells the receiver the text is base64, since the raw bytes
  			// cannot go into XML text.
  			img.setAttribute( stdFields.Encoding.getName(), "base64" );			
		
				//
				// Read the image file
				//
    		ByteArrayOutputStream buf = (ByteArrayOutputStream) util.getMultipartFormData( "fileData" );

				//
				// Base64 encode the image
				//
  			AWDBase64 b64 = new AWDBase64();
				// The variable name says encoded, but these are the raw uploaded bytes; they are
				// encoded on the next line.
				byte[] base64Encoded = buf.toByteArray();
				String b64String = b64.encode( base64Encoded );
				img.setText( b64String );
			}
		
			//
			// They provided text data, assume the input is a string
			//
			else
			{
				// Any flag other than "upload" sends DATA_text instead, even when it is blank.
				dataHost.newChild( "text", text );
			}
			
			// ---------------------------------------------------------------------------- //
			// See if data for the job name has been placed on the current screen
			// ---------------------------------------------------------------------------- //
			String job = getField( "job" );
			if ( trace.isOn( TraceFlag.DEBUG ) )
				log.debug( "tcUploadSource::process - job = " + job ); 
			
			// ---------------------------------------------------------------------------- //
			// If a job name has been found, launch the requested NS2 job
			// ---------------------------------------------------------------------------- //
			if ( !StringHelpers.isBlank( job ) )
			{
				// Without a job there is no next page here, so the error page from above is
				// rendered.
				result = processJob( job );
				if ( trace.isOn( TraceFlag.DEBUG ) )
					log.debug( "tcUploadSource::process - nextScreen = processJob( job ) = " + result );
			}
		}
		
		catch ( Exception e ) 
		{
			log.log( e, "tcUploadSource.service" );
      ecommUtil.setECommError( createEcommError( e ) );
		}
		
		catch ( ECommError e )
		{
			log.log( e, "tcUploadSource.service" );
      ecommUtil.setECommError( e );
		}
				
    // The page is always rendered, even after an error, using the page kept in result.
    ecommUtil.registerTPObject( this );
    ecommUtil.parse( result, response.getWriter(), true );
	}

}
