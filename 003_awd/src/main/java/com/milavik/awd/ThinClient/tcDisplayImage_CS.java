package com.milavik.awd.ThinClient;

import com.milavik.awd.util.AWDBase64;
import com.milavik.awd.util.log;
import com.milavik.ecomm.ECommError;
import com.milavik.ecomm.ECommUtil;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/////////////////////////////////////////////////////////////////////////////
// Class tcDisplayImage_CS
//
//		This class is used to display an image to the browser.
/////////////////////////////////////////////////////////////////////////////
public class tcDisplayImage_CS extends tcMain
{
	/**
	 * The same fixed text is sent back for every failure, so the browser never sees the underlying
	 * exception.
	 */
	private static final String errMsg = "Unable to load source image.";
	private static final byte[] errBuf = errMsg.getBytes();
	
	
  /////////////////////////////////////////////////////////////////////////////
  ///
  /// service - entry point for all browser requests
  ///
  /////////////////////////////////////////////////////////////////////////////
	public void service( HttpServletRequest request, HttpServletResponse response, ECommUtil util )
		throws Exception
	{
		// Nothing in this method reads result; the response is always written straight to the
		// output stream.
		String result = errorHTMLPage;
  	try
		{	
			// Get a connection to the web server
			init( request, response, util );                    
			
			//
			// Get the image previously stored in the session.
			//
			String base64Encoded = (String) sessionData.get( "image" );

			//
			// Decode the image
			//
  		AWDBase64 b64 = new AWDBase64();
			// If no image was stored in the session, the decode fails here and the request falls
			// through to the plain-text error reply below.
			byte[] buf = b64.decode( base64Encoded );

			//
			// Set the content type so that the data is presented properly
			//
  		response.setContentType( "image/jpeg" );
			// The content type has to be set before the output stream is fetched and written, or
			// the browser gets the default type.
			ServletOutputStream out = response.getOutputStream();
			out.write( buf, 0, buf.length );
		}
		
		catch ( ECommError err ) 
		{
  		response.setContentType( "text/plain" );
			ServletOutputStream out = response.getOutputStream();
			out.write( errBuf, 0, errBuf.length );
			// Both catch blocks send the same body. The log label names tcGetImage, not this
			// class.
			log.log( err, "tcGetImage.service" );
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
