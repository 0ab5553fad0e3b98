/*
 * Copies a document image from an optical store into a new local temp file and reports where it
 * landed. getOpticalInfo splits the configured image path into a host and a host-relative path,
 * creates the temp file, then asks imageServer.retrieveImage to fetch the document into it over
 * the port set by init. The returned map holds OpticalPath, which is the temp file path or null on
 * any failure, and deleteTempFile, which is set true once the temp file exists.
 */
package com.milavik.awd.JobServer;

import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.FileHelpers;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.iLoadable;
import com.milavik.awd.util.imageServer;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/*
	PSOpticalRetriever

	Responsible for generating a path and information relating to
	the optical. This source can be used by an image converter
	if the imageData object does not provide a path to the source.
*/

public class PSOpticalRetriever implements iOpticalRetriever, iLoadable
{
	private String name = "OpticalRetriever";
	private int port = 2000;

	public static final awdMessageFormat RETFAILED = new awdMessageFormat("RETFAILED","Error {1} ocurred accesing {0} in the optical retrieval module.");
	public static final awdMessageFormat LOADOPTLIB = new awdMessageFormat("LOADOPTLIB","Loaded optical retrieval library");


	public Map getOpticalInfo(String host, String userID, String path, String docID, TraceFlag trace)
		throws awdError
	{
		// The host part starts after a leading pair of backslashes or slashes, or at position 0 if
		// there is neither. For \\srv:123\share\dir the pair is at 0, the separator search from 2
		// finds index 9, the host becomes srv:123 and the NT path is share\dir plus the separator
		// and docID. The path must contain a slash or backslash after the host.
		int tempIndex = path.indexOf("\\\\");
		if( tempIndex == -1 )
		{
			tempIndex = path.indexOf("//");
			if(tempIndex == -1 )
			{
				tempIndex = 0;
			}
		}

		int index = path.indexOf("\\",tempIndex+2);

	   if(index <0)
		  index =  path.indexOf("/",tempIndex+2);

	   String separator = java.io.File.separator;

	   String os2Path =  new StringBuffer(path).append(separator).append(docID).toString();
	   String ntPath = new StringBuffer(path.substring(index + 1)).append(separator).append(docID).toString();
	   String destPath = null;

	   String opticalHost = path.substring(tempIndex + 2, index);

	   // Drops everything from the first colon on, so srv:123 becomes srv.
	   tempIndex = opticalHost.indexOf(":");
	   if (tempIndex != -1)
	   {
			   opticalHost = opticalHost.substring(0, tempIndex);
	   }

	   Map retVal = new HashMap(2);

	   if(trace.isOn(TraceFlag.DEBUG))
	   {
			log.debug(new StringBuffer(String.valueOf(getName())).append(" Image path: ").append(path).toString());
			log.debug(new StringBuffer(String.valueOf(getName())).append(" OS2 path: ").append(os2Path).toString());
			log.debug(new StringBuffer(String.valueOf(getName())).append(" NT path: ").append(ntPath).toString() );
			log.debug(new StringBuffer(String.valueOf(getName())).append(" Optical Host: ").append(opticalHost).toString());
	   }

	   try{
			   destPath =  FileHelpers.createTempFile("opt", "tmp");
			   if(trace.isOn(TraceFlag.DEBUG))
					   log.debug(new StringBuffer("creating temp file: ").append(destPath).toString());
					retVal.put("deleteTempFile",new Boolean(true));
	   }
	   catch(IOException e)
	   {
			log.log(e, getName());
			// If the temp file cannot be created, the map has no deleteTempFile entry and
			// OpticalPath is null.
			retVal.put("OpticalPath",null);
			return retVal;
		}

	   try
	   {
			// A blank user ID falls back to NetServer, and the password passed is always empty.
			if( StringHelpers.isBlank(userID) ) userID = "NetServer";
			int retCode = retrieveFromOptical(ntPath,
												  destPath,
												  opticalHost,
												  port,
												  userID,
												  "");
			 if ( retCode!=0)
			 {
				 throw new awdError(RETFAILED, ntPath, new Integer(retCode));
			 }

			 if (trace.isOn(TraceFlag.DEBUG))
			 {
				 log.debug("Source retrieved from PowerStore");
			 }
	   } catch (awdError e)
		 {
			log.log(e, getName());
			// Retrieval failures, including a nonzero return code, leave deleteTempFile true even
			// though OpticalPath becomes null.
			destPath = null;
		 }
		 catch(Exception e)
		 {
			log.log(e , getName());
			destPath = null;
		 }

		 retVal.put("OpticalPath",destPath);

		 return retVal;
	}

	private int retrieveFromOptical(String sourcePath, String destPath, String host, int hostPort, String userID, String password)
	{
	int rc=1;

	//call a utility to get bytes from optical device
	rc = imageServer.retrieveImage(sourcePath, destPath, host, hostPort, userID, password);

	return rc;
	}

	public void init(wbDataset initData)
		throws awdError
	{
		// A non-blank port child replaces the default port used for every retrieval.
		name = StringHelpers.getDefValue(initData.getChildText("name"), name);
		String port = initData.getChildText("port");
		if( !StringHelpers.isBlank(port) )
		{
			this.port = StringHelpers.intValue(port);
		}
	}

	//get the name of this loadable server
	public String getName()
	{
		return name;
	}
}
