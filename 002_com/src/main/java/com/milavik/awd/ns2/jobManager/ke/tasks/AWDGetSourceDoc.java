/*
 * Puts a stored document's content into each source node that carries a retrieveDoc attribute, as
 * plain text or as an encoded image. On first use awdExecute obtains a shared JobServer that is
 * registered under the adapter name, creating and registering one if none is configured. For each
 * flagged source it adds temporary UserID and HostName children and checks the encoding. It then
 * extracts and attaches the object key and asks the image server for the document's format. Text
 * documents come back through getTextImage and are stored in Text; all other formats are fetched
 * as bytes, encoded and stored in Image. Problems with a single source's encoding or key are
 * recorded on that source, while any other awdError is added to data and rethrown.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.JobServer.JobServer;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.awdHelpers;
import com.milavik.awd.ns2.jobManager.ke.awdTaskBase;
import com.milavik.awd.util.ArrayListPool;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.XMLBinaryEncoderManager;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.imageServer;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 *  The class <code>AWDGetSourceDoc</code>  retrieves a source document (source image) from the archive 
 *  server and places it into the source node.  This action will be triggered by
 *  the retrieveDoc attribute under the source node.
 *
 */
public class AWDGetSourceDoc extends awdTaskBase
{
   
	/** Message <B>invalidEncoder</B> indicates the requested encoder is not available<BR> 
	<B>parameters:</B><BR> 
	    0:Encoder Name<BR> 
	*/
    public static final awdMessageFormat INVALIDENCODER  = new awdMessageFormat("INVALIDENCODER", 
    		"The XML Binary encoding specified ( {0} ) is not supported.");
	
    
	/**
	 *  static reference to the JobServer object
	 */ 	
    protected static JobServer js               = null;
    
    /**
     * static reference to Network Services adapter name
     */
    private final static String adapterName    = "In-Process Adapter";
    
    /**
     * static image server that is used when retrieving an image
     */
    protected static imageServer is = new imageServer();
    
  
   /**
	* @see com.milavik.awd.ns2.jobManager.ke.awdTaskBase#awdExecute(com.milavik.awd.util.whiteboard.wbDataset, com.milavik.awd.ns2.TraceFlag)
	*/
   protected int awdExecute( wbDataset data, TraceFlag trace ) throws awdError
   {
	    // js is static, so the lookup or creation happens only while it is null; later executions
	    // by any instance reuse the same JobServer.
	    if ( js == null ) 
	    {
	        js = (JobServer)Core.servers.get(adapterName);
	        if ( js == null )
	        {
	          // NS2 The resource does not exist, we should create one
	          if( trace.isOn( TraceFlag.DEBUG ) )
                  log.debug("AWDGetSourceDoc::awdExecute - 'In-Process Adapter' adapter was not configured, going to create one...");
	          // The created adapter is configured with nothing but a name child. It is stored in
	          // Core.servers under that name so that other lookups find it.
	          wbDataset jobServerData = new wbDataset();
	          jobServerData.newChild("name", adapterName);
	          js = new JobServer();
	          js.init(jobServerData);  
	          Core.servers.put(adapterName, js); 
	        }
	    }
      
	  try
      {		  
          ArrayList<wbDataset> nodes = ArrayListPool.newArrayList();
          String key = null;
          data.childrenByName("source", nodes, true);
          ListIterator<wbDataset> items = nodes.listIterator();
          
          while( items.hasNext() )
          {		  
              wbDataset source = items.next();
              // Sources whose retrieveDoc attribute is missing or blank are left untouched.
              if (StringHelpers.isBlank(source.getAttribute("retrieveDoc")))
                  continue;
              
              // UserID and HostName are added as temporary children so that the calls below, which
              // receive the source, can see them. They are removed again after the content is
              // stored.
              source.newChild( stdFields.UserID.getName(), userID);
              source.newChild( stdFields.HostName.getName(), hostName);
              // A blank Encoding passes the check that follows and is handed on to encodeImage as
              // it is. Only a non-blank name that XMLBinaryEncoderManager rejects produces
              // INVALIDENCODER.
              String encode = stdFields.Encoding.get(source);
              
              // validate our encoding
              if( !XMLBinaryEncoderManager.validEncoder(encode) && !StringHelpers.isBlank( encode ) )
              {
            	  // the encoder isn't valid and we have something set to the encoder
            	  awdError err = new awdError( INVALIDENCODER, encode );
  	              if ( trace.isOn( TraceFlag.DEBUG ) )
	                  log.log( err, getTaskName() );
  	              
	              source.addError( err, getTaskName() );
	              continue;
              }
              
              // Without an object key nothing can be fetched, so the error is recorded on the
              // source and the loop moves on to the next one.
              key = awdHelpers.extractObjectKey(source);
              if (StringHelpers.isBlank(key))
              {
  	              awdError err = new awdError( NOOBJECTKEY );
  	              if ( trace.isOn( TraceFlag.DEBUG ) )
  	                  log.log( err, getTaskName() );
  	              
	              source.addError( err, getTaskName() );
  	              continue;
              }
              
              source.newChild( stdFields.ObjectKey.getName(), key);
              // The ImageFormat reported by getAWDImageInfo picks the branch. It is compared, case
              // ignored, with the name of the Text field.
              String sourceType = stdFields.ImageFormat.get( is.getAWDImageInfo(connection, source, trace) );
                            
              if (sourceType.equalsIgnoreCase(stdFields.Text.getName()))
              {
                  // The text path passes the source's XML serialization, which now includes
                  // ObjectKey, UserID and HostName, to the JobServer.
                  String text = js.getTextImage(source.xmlDoc(false));
                  stdFields.Text.set(source, text);
              }
              else
              {
                  byte[] buf = js.getImage(source);
                  String image = is.encodeImage( encode, buf, trace );
                  
                  stdFields.Image.set(source, image);
                  // The Encoding attribute on the Image child records the encoder name taken from
                  // the source, which may be blank.
                  source.childByName(stdFields.Image.getName()).setAttribute(stdFields.Encoding.getName(),encode);
              }
              // Removing the temporary children and the retrieveDoc attribute leaves only the new
              // Text or Image content and stops the source from being handled again.
              source.removeChild(stdFields.ObjectKey.getName());
              source.removeChild( stdFields.UserID.getName());
              source.removeChild( stdFields.HostName.getName());
              source.removeAttribute("retrieveDoc");
          }
          // The list came from ArrayListPool, so it is returned to the pool here.
          ArrayListPool.free(nodes);
          return 0;
	   }
	   catch ( awdError e )
       {
		  // Unlike errors on a single source, which are only recorded, this error is also rethrown
		  // so that the caller sees the task fail.
		  data.addError( e, getTaskName() );
		  throw e;
       }
   }
}
