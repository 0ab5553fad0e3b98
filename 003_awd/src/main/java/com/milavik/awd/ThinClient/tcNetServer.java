package com.milavik.awd.ThinClient;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.awd.util.whiteboard.wbMessage;
import com.milavik.ecomm.ECommUtil;
import com.milavik.websrvxml.DELoader2;
import com.milavik.websrvxml.INetServerInvoker;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;

/////////////////////////////////////////////////////////////////////////////
// Class tcNetServer	 
//
//		Class to make object calls to the appropriate application server.
/////////////////////////////////////////////////////////////////////////////
public class tcNetServer 
{
  /**
   * Thrown from getNSInvokerInstance when the invoker class cannot be created.
   */
  public static final awdMessageFormat SERVNOTAVAIL = new awdMessageFormat ( "SERVNOTAVAIL", "The NetServer is not available at this time." );
  /**
   * The class name is static and shared by all requests; it stays blank until init has run.
   */
  private static String NSInvokerClassName = "";
  public static final String strAppName = "";
  
	
	
  /////////////////////////////////////////////////////////////////////////////
  // tcNetServer::init
  //
  //     Initializes the static class members.  This is done once per 
  //     WebServer instance.
  //
  // util         The ECommUtil instance that provides a services for interfacing 
  //              with the web server.
  // flag					The trace flag to use for displaying debug information.
  /////////////////////////////////////////////////////////////////////////////
  public static void init( ECommUtil util, TraceFlag flag )
    throws Exception
  {
    NSInvokerClassName = util.getAppCfgParameter( "NETSERVEROBJECT" );
    if ( StringHelpers.isBlank( NSInvokerClassName ) == true )
      NSInvokerClassName = "com.milavik.websrvxml.NSRemoteInvoker";
    if ( flag.isOn( TraceFlag.DEBUG ) )
      log.debug( "tcNetServer.init() - NetServer Invoker ClassName: " + NSInvokerClassName );
  }	
  

  /////////////////////////////////////////////////////////////////////////////
  // tcNetServer::Job
  //
  //     This support instantiates a NetServer invoker and executes the 
  //     process.  It then reads the xml response document populates the data area
  //     of the caller passed data areas to the caller.  This just saves coding
  //     time because most of the time we can use the same wbDataset for both input
  //     and data storage.  Then dataset conversion into the session data area is 
  //     done as well. 
  //
  // util          	The ECommUtil instance to use to interface to the web server.
  // jobName         Name of the job to run with the invoker
  // session         tcSession instance.
  // dataset					wbDataset to use for the input for the NetServer job.  
	//									If null, a new wdDataset will be created.  Note that
  //                	the user id and the password can be found in this structure.
  // selections      If not null, the response data is copied into this map.
  // target							If not null, its data is replaced with the response
	//									dataset that has the same id.
  // flag						The TraceFlag to use to trace the NetServer request.
  /////////////////////////////////////////////////////////////////////////////
  public static String job( ECommUtil util, String jobName, tcSession session, wbDataset dataset, Map selections, wbDataset target, TraceFlag flag )
		throws tcError
  {		
		// If dataset is null, create it
		if ( dataset == null )
		{
			// A null dataset gets a fresh "DST" root. The job can then use only the user id taken
			// from the session.
			dataset = new wbDataset( "DST" );
		}
		
		// Check if user id and password are on this request
		String uid = stdFields.UserID.get( dataset );
		// The user id goes both ways: one on the request is saved to the session, and if the
		// request has none the session copy is filled in.
		if ( StringHelpers.isBlank( uid ) )
		{
			//
			// See if the user id is in the session
			//
			String userId = (String) session.get( stdFields.UserID.getName() );
			if ( !StringHelpers.isBlank( userId ) )
				stdFields.UserID.set( dataset, userId );
		}
		else
		{
			session.set( stdFields.UserID.getName(), uid );
		}
		
		String passwd = stdFields.Password.get( dataset );
		if ( !StringHelpers.isBlank( passwd ) )
		{
			// The session always holds the password in upper case, so later requests resend that
			// form rather than what the user typed.
			session.set( stdFields.Password.getName(), passwd.toUpperCase() );
		}
						
		// Set job name and trace flags into the request
		dataset.set( "jobName", jobName );
		// The trace flags travel in hex inside the request, so the server can apply the same trace
		// level.
		dataset.set( "trace", flag.toHex() );

		try
		{				
      // get the invoker class for this class
      INetServerInvoker invokerInstance = getNSInvokerInstance( util, flag );        

			if ( flag.isOn( TraceFlag.DEBUG ) )
        log.debug( "NetServer Request : " + dataset.xmlDoc( true ) );

			long startTime = System.currentTimeMillis();      
      
			// Execute the invoking of the netserver request
			Document xmlResponse = dataset.getDocument();
			// executeRequest fills xmlResponse in place; this same document is then read back as
			// the response.
			invokerInstance.executeRequest( util, strAppName, jobName, xmlResponse );
			org.dom4j.Document returnDoc = null;
      
      // Convert the response to a wbdataset
      Element root = xmlResponse.getRootElement();
      // The root is detached so it can be attached as the dataset's element without still
      // belonging to the request document.
      root.detach();
      dataset.setElement( root );
		
			// show stats
			long delta = System.currentTimeMillis() - startTime;      
			if ( flag.isOn( TraceFlag.DEBUG ) )
				log.debug( "NetServer Response took " + delta + " milliseconds, xml doc = " + dataset.xmlDoc( true ) );

			// check for error messages
			ArrayList messages = dataset.getAllErrors( true );
			int size = messages.size();
			// Only the first error message is thrown. Any further messages are dropped, and no
			// HTML is returned.
			if ( size > 0 )
			{
				wbMessage m = (wbMessage) messages.get( 0 );
				throw new tcError( m.getCode(), m.getText() );
			}
			
			//
			// See if our targets are in need of some updating
			//
   		if ( target != null )
			{
				if ( flag.isOn( TraceFlag.DEBUG ) )
					log.debug( "tcNetServer - About to replace : " + target.xmlDoc( true ) );
				// The response child is matched to the target by its "id" attribute. When nothing
				// matches, the target keeps its old data.
				wbDataset child = dataset.getDatasetByAttribute( "id", target.getID() );
				if ( child != null )
				{
					if ( flag.isOn( TraceFlag.DEBUG ) )
						log.debug( "tcNetServer - With : " + child.xmlDoc( true ) );
					target.copyData( child );
				}
				
				if ( flag.isOn( TraceFlag.DEBUG ) )
					log.debug( "tcNetServer - After : " + target.xmlDoc( true ) );
			}
			
			//
			// See if we can copy any data to the caller's map
			//
			if ( selections != null )
			{
				dataset.copyDataToMap( selections );
			}
			
			//
			// Load any repeats returned on this document into a session object.
			// Load any selection lists in a session parameter easily accessed.
			//
			for ( ListIterator it = dataset.iterateDatasets(); it.hasNext(); )
  		{
  			wbDataset child = (wbDataset)it.next();
   		  // Repeats are saved under their name with the "REPEAT_" prefix removed. A later repeat
   		  // with the same name replaces the earlier one.
   		  if ( child.getNodeName().startsWith( "REPEAT_" ) )
    		{
   				tcRepeat repeat = new tcRepeat( child );
          session.set( repeat.getName(), repeat );
    		}
				else if ( child.getNodeName().equalsIgnoreCase( "selectionList" ) )
   		  {
					if ( flag.isOn( TraceFlag.DEBUG ) )
						log.debug( "tcNetServer - load selection list = " + child.getNodeName() + " - dataset = \n" + child.toString() );
   				session.loadSelection( child );
    		}
			}
			
			// The page to render next comes from the "HTML" value in the response.
			return dataset.get( "HTML" );
		}
		
		catch ( tcError m )
		{			
			// tcError is thrown again unchanged; any other exception is unchecked and goes to the
			// caller as it is.
			throw m;			
		}
  }	
	
  /////////////////////////////////////////////////////////////////////////////
  // tcNetServer::getImage
  //
  //     This support instantiates a NetServer invoker and requests an image
	//     from the NetServer.
  //
  // util          	The ECommUtil instance to use to interface to the web server.
  // session         tcSession instance.
  // dataset					wbDataset to use for the input for the NetServer request.
  // flag						The TraceFlag to use to trace the NetServer request.
  /////////////////////////////////////////////////////////////////////////////
  public static byte[] getImage( ECommUtil util, tcSession session, wbDataset dataset, TraceFlag flag )
  {		
		// Set trace flags into the request
		dataset.set( "trace", flag.toHex() );

		try
		{				
      // get the invoker class for this class
      INetServerInvoker invokerInstance = getNSInvokerInstance( util, flag );        

			if ( flag.isOn( TraceFlag.DEBUG ) )
        log.debug( "NetServer getImage Request : " + dataset.xmlDoc( true ) );
      
			// Execute the invoking of the netserver request
			Document xmlResponse = dataset.getDocument();
			// Any tcError, such as a missing invoker, is logged and yields null.
			byte[] buf = invokerInstance.getImage( util, strAppName, xmlResponse );
		
			if ( flag.isOn( TraceFlag.DEBUG ) )
				log.debug( "NetServer getImage Response = " + dataset.xmlDoc( true ) );
			
			// Unlike job, the response is not checked for NetServer error messages.
			return buf;
		}
		
		catch ( tcError m )
		{			
			log.log( m, "tcNetServer:getImage" );
		}
		
		return null;
  }	
	
  /////////////////////////////////////////////////////////////////////////////
  // tcNetServer::uploadSource
  //
  //     This support instantiates a NetServer invoker and uploads source to
	//     the NetServer
  //
  // util          	The ECommUtil instance to use to interface to the web server.
  // session         tcSession instance.
  // dataset					wbDataset to use for the input for the NetServer request.
	// buf						The data to send on the buffer.
  // flag						The TraceFlag to use to trace the NetServer request.
  /////////////////////////////////////////////////////////////////////////////
  public static void uploadSource( ECommUtil util, tcSession session, wbDataset dataset, byte[] buffer, TraceFlag flag )
	throws RemoteException
  {		
		// Set trace flags into the request
		dataset.set( "trace", flag.toHex() );
		
		try
		{				
      // get the invoker class for this class
      INetServerInvoker invokerInstance = getNSInvokerInstance( util, flag );        

			if ( flag.isOn( TraceFlag.DEBUG ) )
        log.debug( "NetServer uploadSource Request : " + dataset.xmlDoc( true ) );
		
			// Execute the invoking of the netserver request
			Document xmlResponse = dataset.getDocument();
			invokerInstance.uploadSource( util, strAppName, xmlResponse, buffer );
	
			if ( flag.isOn( TraceFlag.DEBUG ) )
				log.debug( "NetServer uploadSource Response = " + dataset.xmlDoc( true ) );
		}
		
		catch ( tcError m )
		{			
			// An invoker failure is logged and passed to the caller as a RemoteException.
			log.log( m, "tcNetServer:uploadSource" );
			throw new RemoteException( "tcNetServer:uploadSource", m );
		}
  }
	
  /////////////////////////////////////////////////////////////////////////////
  // getNSInvokerInstance
  //
  // util					The ECommUtil instance to use to interface to the web server.
  // flag					The TraceFlag to use to trace the NetServer processing.
  /////////////////////////////////////////////////////////////////////////////
  private static INetServerInvoker getNSInvokerInstance( ECommUtil util, TraceFlag flag )
  	throws tcError
	{
    if ( flag.isOn( TraceFlag.DEBUG ) )
      log.debug( "tcNetServer.job() - Invoking ClassName: " + NSInvokerClassName );

    // A new invoker object is created on every call; a null result from the loader is reported as
    // the server being unavailable.
    INetServerInvoker invoker = (INetServerInvoker) DELoader2.createObject( NSInvokerClassName ); 
    if ( invoker == null )
     {
      // This logs whatever the trace flag says, so a failure to create the invoker is always
      // recorded.
      log.debug( "tcNetServer.job() - Failed to create class: " + NSInvokerClassName );
      // This request will fail, server not available at this time.
      throw new tcError( 3, false, SERVNOTAVAIL );
     }
     
    // The trace flag is set on each new invoker, because invokers are never reused between calls.
    invoker.setTrace( flag );
    return invoker;
	}
	

}
