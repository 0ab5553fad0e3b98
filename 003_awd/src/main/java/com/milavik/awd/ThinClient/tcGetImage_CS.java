package com.milavik.awd.ThinClient;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.ecomm.ECommError;
import com.milavik.ecomm.ECommUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/////////////////////////////////////////////////////////////////////////////
// Class tcGetImage_CS
//
//		This class is used to get an image to present to the browser.
/////////////////////////////////////////////////////////////////////////////
public class tcGetImage_CS extends tcMain
{
	/**
	 * This label tags every log entry and trace message this class writes.
	 */
	private String name = "tcGetImage_CS.service";
	
  /////////////////////////////////////////////////////////////////////////////
  ///
  /// service - entry point for all browser requests
  ///
  /////////////////////////////////////////////////////////////////////////////
	public void service( HttpServletRequest request, HttpServletResponse response, ECommUtil util )
		throws Exception
	{
		// If any step fails, result keeps the error page, and that page is what gets parsed and
		// sent back.
		String result = errorHTMLPage;
  	try
		{	
			// Get a connection to the web server
			init( request, response, util );                    
						
			// make sure the dataset has already been created on the current page
			if ( dataHost == null )
				dataHost = new wbDataset( "DST" );

			// ---------------------------------------------------------------------------- //
			// Make sure the password string gets placed on the data host structure 
			// ---------------------------------------------------------------------------- //
			String passwd = (String) sessionData.get( stdFields.Password.getName() );
   		// Unlike tcAddPassword, the password is added here only when it is not blank.
   		if ( !StringHelpers.isBlank( passwd ) )
    		dataHost.newChild( stdFields.Password.getName(), passwd );
				
			// process the request. The result will be the next screen
			result = process();
      
      // Keep the image returned by the request in the session
			String Image = getTag( stdFields.Image.getName() );
			
      // The image is kept only when it is not blank, so a response without one leaves the earlier
      // image in the session.
      if ( !StringHelpers.isBlank( Image ) )
				sessionData.set( "image", Image );
		}
		
		catch ( Exception e ) 
		{
			// Java requires the narrower catch to come first, so this order compiles only if
			// ECommError is not a subclass of Exception.
			log.log( e, name );
      ecommUtil.setECommError( createEcommError( e ) );
		}
		
		catch ( ECommError e )
		{
			log.log( e, name );
      ecommUtil.setECommError( e );
		}
				
		if ( trace.isOn( TraceFlag.DEBUG ) )
			log.debug( name + " - Beginning parse of the next screen --> " + result );
    // The page is always rendered, on success and on error alike, and this object is registered
    // first so the page can reach its tags.
    ecommUtil.registerTPObject( this );
    ecommUtil.parse( result, response.getWriter(), true );
	}

}
