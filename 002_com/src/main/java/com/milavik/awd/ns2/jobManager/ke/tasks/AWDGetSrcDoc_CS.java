/*
 * Downloads each file node carrying a retrieve attribute under the source nodes over AFT and
 * stores the file on the node, either as text or as an encoded image. awdExecute reads the
 * credentials and the encoding once from data. For each flagged file it parses the URL, logs in,
 * pulls the document into memory and saves it to a temporary file, because the image converter
 * works on file names. It then asks the converter for isText and the page count. Text is stored as
 * it is; an image is encoded either in its original form or after convertImage produces the
 * requested format. Failures on a single file are recorded on that file and the file is skipped.
 * An awdError outside those cases, including the one chkImageConverter raises when no converter
 * can be obtained, is added to data and rethrown.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.JobServer.iImageConverter;
import com.milavik.awd.aft.AFTClient;
import com.milavik.awd.aft.AFTException;
import com.milavik.awd.aft.IPException;
import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.awdTaskBase;
import com.milavik.awd.util.ArrayListPool;
import com.milavik.awd.util.FileHelpers;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.URLParser;
import com.milavik.awd.util.XMLBinaryEncoderManager;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.iXMLBinaryEncoder;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Map;

/** The class <code>AWDGetSrcDoc_CS</code> retrieves a Source Document as a binary file
 * over AFT and places it into the file nodes of the source nodes in the WhiteBoard.
 * Retrieval is triggered by a file node that has a retrieve attribute.
 */
public class AWDGetSrcDoc_CS extends awdTaskBase
{
   /** Message <B>invalidEncoder</B> indicates the requested encoder is not available
    <BR> <B>parameters:</B><BR> 
    0:Encoder Name<BR> */
    public static final awdMessageFormat INVALIDENCODER  = new awdMessageFormat("INVALIDENCODER", 
        "The XML Binary encoding specified ( {0} ) is not supported.");
   
    /**Message <B>NOIMGCONV</B> indicates that an image converter has not been installed.
    */
    public static final awdMessageFormat NOIMGCONV  = new awdMessageFormat("NOIMGCONV", 
        "An image converter has not been installed.");
   
	/**
	 * static reference to the image converter object
	 */ 	
    protected static iImageConverter imageConverter     = null;
  
   /** Retrieve the Source Document and place into the whiteboard 
    *  
    * @param data The workItem dataset
    * @param trace The trace flag
    * @return The status code
    * @throws awdError You must throw this exception
    */
   protected int awdExecute( wbDataset data, TraceFlag trace ) 
                                                                                                                 throws awdError
   {
        // The value 2000 is handed to URLParser along with each URL, and getPort() below supplies
        // the port that is actually dialed.
        int AFTPort = 2000;
        // validEncoder stays true for a blank encoding, so getEncoder is then asked for the blank
        // name.
        boolean validEncoder = true;
        iXMLBinaryEncoder encoder = null;
        
          try
          {
            // An awdError from either lookup ends the whole run through the outer catch before any
            // file is touched.
            String userID = stdFields.UserID.assertRequired(data);
            String password = stdFields.Password.assertRequired(data);
            String encode = stdFields.Encoding.get(data);
              
            // validate our encoding
            if( !XMLBinaryEncoderManager.validEncoder(encode)&& !StringHelpers.isBlank( encode ) )
            {
          	  validEncoder = false;
            }
            
            // The encoder is fetched once and shared by every file in the run. It stays null when
            // the encoding is invalid.
            if ( validEncoder )
            	encoder = XMLBinaryEncoderManager.getEncoder( encode );
              
            /*
             * Get all defined source elements 
             */
            ArrayList<wbDataset> nodes = ArrayListPool.newArrayList();
            // Every source is visited, flagged or not; the retrieve flag is checked on each file
            // node.
            data.childrenByName("source", nodes, true);
             
            ListIterator<wbDataset> items = nodes.listIterator();
             
            /*
             * Iterate through Source list
             */
            while ( items.hasNext() )
            {
               // chkImageConverter is called for every source. If no converter can be obtained,
               // its error ends the run, even for a source that has no flagged files.
               wbDataset source = items.next();
               
               // verify we've got a converter installed
               chkImageConverter( );
               
               // This per-source list is taken from ArrayListPool.
               ArrayList<wbDataset> files = ArrayListPool.newArrayList();
               source.childrenByName( "file", files, true );
                
               ListIterator<wbDataset> fileIterator = files.listIterator();
                
               /*
                * Iterate through File list
                */
               while ( fileIterator.hasNext() )
               {
                  // Files whose retrieve attribute is missing or blank are skipped.
                  wbDataset file = fileIterator.next();
                   
                  // check for retrieve
                  if ( StringHelpers.isBlank( file.getAttribute("retrieve") ) )
                     continue;
                   
                  // process just this file
                  String url = null;
                   
                  try
                  {
                     // A file without a URL gets the error recorded and keeps its retrieve flag,
                     // so it remains flagged for a later run.
                     url = stdFields.URL.assertRequired( file );
                  }
                  catch ( awdError err )
                  {
                     file.addError( err, getName() );
                     continue;
                  }
                   
                  // The parsed host, port and query string drive both the debug line and the AFT
                  // request.
                  URLParser urlParser = new URLParser( url, AFTPort );
                
                  if ( trace.isOn( TraceFlag.DEBUG ) )
                     log.debug( new StringBuffer( "Retreiving file: " )
                              .append(urlParser.getQueryString())
                              .append( " from HOST: " )
                              .append( urlParser.getHost() )
                              .append( " PORT: " )
                              .append( urlParser.getPort() )
                              .toString() );
                   
                  // The whole document is buffered in memory; the same bytes are written to the
                  // temporary file and reused for text or encoding below.
                  ByteArrayOutputStream out = new ByteArrayOutputStream();

                  try
                  {
                     /* Get a file via AFT */
                     AFTClient client = new AFTClient( urlParser.getHost(), urlParser.getPort() );
                     // Each file opens its own AFTClient and logs in with the credentials read
                     // once from data.
                     client.login( userID, password );
                     client.retrieveDocument( urlParser.getQueryString(), out );             
                  }
                  catch ( IPException ipe )
                  {
                      // Network and AFT failures are wrapped in awdError on the file alone. The
                      // file keeps its retrieve flag and processing moves on to the next file.
                      file.addError( new awdError( ipe, getName() )   , getName() );
                      continue;        
                  }
                  catch ( AFTException ae )
                  {
                     file.addError( new awdError( ae, getName() ), getName() );
                     continue;
                  }
                  
                  // binData is replaced later only when a format conversion succeeds.
                  byte[] binData = out.toByteArray();
                  
                  String fileName = null;
                  
                  try
                  {
                      // The temporary file exists only so that the converter, which takes a file
                      // name, can read the download.
                      fileName = FileHelpers.createTempFile("NSI",".nsi");
                      FileHelpers.saveFile( fileName, binData );
                      
                      if ( trace.isOn( TraceFlag.DEBUG ) )
                          log.debug( new StringBuffer(String.valueOf(getName())).append("::Created temp file: ").append(fileName).toString() );
                  }
                  catch ( java.io.FileNotFoundException fnf )
                  {
                      // If the save fails, a partly created temporary file is deleted before the
                      // file is skipped.
                      if ( fileName != null ) new java.io.File( fileName ).delete();
                      file.addError( new awdError( fnf, getName() ), getName() );
                      continue;
                  }
                  catch ( java.io.IOException ioe )
                  {
                      if ( fileName != null ) new java.io.File( fileName ).delete();
                      file.addError( new awdError( ioe, getName() ), getName() );
                      continue;
                  }
                  
                  // The info map is expected to hold an "isText" Boolean and a "pages" Integer.
                  Map<String,Object> info = imageConverter.getImageInfo( fileName );
                  
                  // The casts fail if the converter stores other types under these keys.
                  Boolean isText = (Boolean)info.get("isText");
                  Integer pages = (Integer)info.get("pages");
                  
                  String image = null;
                  
                  // For text, the raw bytes are decoded with the platform's default charset and
                  // stored unencoded in Text, so an invalid encoder does not affect text files.
                  if ( isText )
                  {
                      image = new String(binData);
                      stdFields.Text.set(file, image);
                  }
                  else
                  {
                      // An invalid encoder only matters here, on the image path.
                      if ( validEncoder )
                      {
                          // get the format requested
                          String format = file.getChildText("format");
                          // A missing or blank format child means "original".
                          if ( StringHelpers.isBlank( format ) )
                             format = "original";
                          
                          // With "original", the downloaded bytes are encoded without any
                          // conversion.
                          if ( format.equalsIgnoreCase("original") )
                              image = encoder.encode( binData);
                          else
                          {
                              try 
                              {
                               // Any other format name goes through convertImage, and the
                               // converted bytes replace the downloaded ones before encoding.
                               binData = convertImage(file, fileName, trace);
                               image = encoder.encode( binData);
                              }
                              catch ( awdError ae )
                              {
                                 // After a failed conversion the temporary file is deleted and the
                                 // error is recorded; the file keeps its retrieve flag.
                                 new java.io.File( fileName ).delete();
                                 file.addError(ae, getName());
                                 continue;
                              }
                              
                          }
                          
                          stdFields.Image.set(file, image);
                          // NumberPages comes from getImageInfo on the downloaded file, not from
                          // the converted output.
                          stdFields.NumberPages.set(file, String.valueOf(pages));
                      }
                      else
                      {
                          // An invalid encoding is reported on each non-text file. Unlike the
                          // other per-file errors, this path still goes on to delete the temporary
                          // file and clear retrieve.
                          awdError err = new awdError( INVALIDENCODER, encode );
                          if ( trace.isOn( TraceFlag.DEBUG ) )
                             log.log( err, getTaskName() );
                           
                          file.addError( err, getTaskName() );
                      }
                  }
                  // Stored text or image, or the encoder error, both end here: the temporary file
                  // is removed and the file is no longer flagged.
                  new java.io.File( fileName ).delete();
                  file.removeAttribute("retrieve");
               }
            }
         // The source-level list is returned to the pool here. The per-file lists are not freed.
         ArrayListPool.free(nodes);
         return 0;
      }
      catch ( awdError e )
      {
         // The error is recorded on the root workItem and rethrown so that the caller sees the run
         // fail.
         data.addError( e, getTaskName() );
         throw e;
      }
   }
   
   /**
    * Looks up the converter registered as "ImageConverter" in Core.services once and keeps it in
    * the static field for every later file and instance. Failing to obtain one raises NOIMGCONV.
    */
   private void chkImageConverter( ) throws awdError
   {
       // now get an instance of the image converter
       if ( imageConverter == null )
       {
           try 
           {
               // A registered service of another type raises ClassCastException, which is handled
               // below.
               imageConverter = (iImageConverter)Core.services.get("ImageConverter");
           }
           catch ( java.lang.ClassCastException ce )
           {
               log.debug(new StringBuffer(String.valueOf(getName())).append("::chkImageConverter - An invalid image inverter has been installed.").toString());
              // Resetting to null makes the check that follows raise NOIMGCONV, so a mistyped
              // service is reported the same way as a missing one.
              imageConverter = null;
           }
         
           // No image converter to convert the image
           if ( imageConverter == null )
                  throw new awdError (NOIMGCONV);
       }
   }
   
   /** Converts an image as binary data.
    * 
    * @param inputData
    * @param fileName
    * @param trace The trace flag
    * @return a binary image that was converted.
    */
   private byte[] convertImage(wbDataset inputData, String fileName, TraceFlag trace) throws awdError
   {
       // Turns the temporary file into the requested format, scale, rotation and page, using
       // values read from the file node's children.
       byte[] image = (byte[])null;
       
       String format = inputData.getChildText("format");
       // When scale is missing, it is 1.0.
       double scale = StringHelpers.dblValue(inputData.getChildText("scale"),1.0d);
       int rotation = StringHelpers.intValue(inputData.getChildText("rotation"));
       // The page comes from fileIndexMarker and is 1 when missing. Example: scale "0.5" and
       // fileIndexMarker "3" lead to getImage(fileName, format, 0.5, rotation, 3).
       int page =  StringHelpers.intValue(inputData.getChildText("fileIndexMarker"), 1);
       
       if ( trace.isOn( TraceFlag.DEBUG ) )
           log.debug(new StringBuffer(String.valueOf(getName())).append(" - attempting to convert the image ").append(fileName).append(" using the image converter.").append("  Format is ").append(format).append(",  scale is ").append(scale).append(",  rotation is ").append(rotation).append(",  page number is ").append(page).toString());
       
       try
       {
           // The converter receives the requested format as it is; awdExecute only sends names
           // other than "original" here.
           image = imageConverter.getImage(fileName,format,scale,rotation,page);
       }
       catch ( Exception e )
       {
       		// Any exception from the converter, checked or unchecked, is wrapped as awdError so
       		// that the caller's catch records it on the file.
       		throw new awdError(e, getName());
       }
           
       // The returned bytes are encoded by the caller with the run's shared encoder.
       return image;
   }
}
