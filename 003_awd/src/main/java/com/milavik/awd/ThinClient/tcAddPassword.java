package com.milavik.awd.ThinClient;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.format;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.ecomm.ECommError;

///////////////////////////////////////////////////////////////////////////////
// Class tcAddPassword
//
//    This class is used on the add password, save on exit page.
///////////////////////////////////////////////////////////////////////////////
public class tcAddPassword extends tcMain
{
  ///////////////////////////////////////////////////////////////////////////////////
  // process 
  //
  //    Process the request and return the next screen.
  ///////////////////////////////////////////////////////////////////////////////////
  public String process() throws Exception, ECommError
  {
		// Both parses run before anything else, so fields from the selection list and the previous
		// form are in place before getField reads "job" and "scr".
		parseSelection();		// handle results of the selection list screen
		parseFormData();		// Get data from previous form, if one submitted
		
    String nextPage = null;
    
    // make sure the dataset has already been created on the current page
    if ( dataHost == null )
      dataHost = new wbDataset( "DST" );
    
    // ---------------------------------------------------------------------------- //
    // Make sure the password string gets placed on the data host structure 
    // ---------------------------------------------------------------------------- //
    String passwd = (String)sessionData.get( stdFields.Password.getName() );
    // The session password is always added, even when it is blank or null, so the job launched
    // below sees the same password the user gave earlier.
    dataHost.newChild( stdFields.Password.getName(), passwd );
    
    // ---------------------------------------------------------------------------- //
    // See if data for the job name has been placed on the current screen
    // ---------------------------------------------------------------------------- //
    String job = getField( "job" );
    // Trace bit 8 gates all debug logging in this method; the "tcMain::process" label in these
    // messages is how this page shows up in the log.
    if ( trace.isOn( TraceFlag.DEBUG ) )
      log.debug( "tcMain::process - job = " + job ); 
    
    // ---------------------------------------------------------------------------- //
    // If a job name has been found, launch the requested NS2 job
    // ---------------------------------------------------------------------------- //
    if ( !StringHelpers.isBlank( job ) )
    {
      // A job takes priority over "scr": the page the job returns is used, and "scr" is read only
      // when the job returns a blank page.
      nextPage = processJob( job );
      if ( trace.isOn( TraceFlag.DEBUG ) )
        log.debug( "tcMain::process - nextScreen = processJob( job ) = " + nextPage );
    }
    
    // ---------------------------------------------------------------------------- //
    // If no job name found, then see if a next screen has been found
    // ---------------------------------------------------------------------------- //
    if ( StringHelpers.isBlank( nextPage ) )
    {
      // This is the fallback when there is no job, or when the job came back with a blank page
      // name.
      nextPage = getField( "scr" );
      if ( trace.isOn( TraceFlag.DEBUG ) )
        log.debug( "tcMain::process - scr = " + nextPage );
    }
    
    // ---------------------------------------------------------------------------- //
    // If no next screen is found, then throw error
    // ---------------------------------------------------------------------------- //
    if ( StringHelpers.isBlank( nextPage ) )
      throw new tcError( 1, false, MISSINGPARAM );
    
    // The work start time is stamped only after a next page has been settled, so a request that
    // fails with a missing parameter never resets it.
    putTag( "beginWorkTime", format.awdDate() );
    if ( trace.isOn( TraceFlag.DEBUG ) )
      log.debug( "tcMain::process - Setting beginWorkTime to " + getTag( "beginWorkTime" ) );
    // This never returns blank: a blank result was already turned into a MISSINGPARAM error above.
    return nextPage;
  }

}
