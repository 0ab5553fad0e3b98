package com.milavik.awd.JobServer;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.ViewHelpers;
import com.milavik.awd.ns2.awdHelpers;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.iLoadable;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.HashMap;
import java.util.Map;

/*
	OpticalRetriever

	Responsible for generating a path and information relating to
	the optical. This source can be used by an image converter
	if the imageData object does not provide a path to the source.
	Such as ImageMagic.
*/

public class OpticalRetriever implements iOpticalRetriever, iLoadable
{
	/**
	 * Used only as a monitor for the timed one-second wait below.
	 */
	private Object obj = new Object();
	private String name = "OpticalRetriever";
	private int wait = 15000;

	public static final awdMessageFormat WAITING = new awdMessageFormat("WAITING","Waiting on image retrieval from optical.");
	public static final awdMessageFormat IMGRET = new awdMessageFormat("IMGRET","Image successfully retrieved from optical.");
	public static final awdMessageFormat OPTTMOUT = new awdMessageFormat("OPTTMOUT","The optical image retriever has timed out. ");

	public Map getOpticalInfo(String host, String userID, String path, String docID, TraceFlag trace)
		throws awdError
	{
		Map retVal = new HashMap(2);
		// false because this class creates no temp file; the path returned comes from the source
		// info.
		retVal.put("deleteTempFile",new Boolean(false));
		wbDataset request = new wbDataset();
		stdFields.DocumentID.set(request,docID);
		// The view asks for the retrieval; the loop below polls until the image shows up.
		ViewHelpers.sendView("ViewICBL0003", host, userID, request, request ,"JobServer", trace);

		synchronized(obj)
		{
			try
			{
				// poll once a second until the image is available or the wait time is used up
				for (int i=0;i<=(wait/1000);i++)
				{
					obj.wait(1000);
					if(trace.isOn(TraceFlag.DEBUG)) log.log(WAITING);
					Map SourceInfo = awdHelpers.getSourceInfo(host, userID, docID,trace);
					Boolean ImageAvailable = (Boolean)SourceInfo.get("ImageAvailable");

					// A missing ImageAvailable entry throws on unboxing; the catch below then
					// returns the map with no OpticalPath key.
					if ( ImageAvailable )
					{
						if(trace.isOn(TraceFlag.DEBUG)) log.log(IMGRET);
						String ImagePath = SourceInfo.get("ImagePath").toString();
						String DocID = SourceInfo.get("DocID").toString();
						String destPath = new StringBuffer(ImagePath).append(java.io.File.separator).append(DocID).toString();
						retVal.put("OpticalPath",destPath);

						return retVal;
					}
				}
				// timed out
				if(trace.isOn(TraceFlag.DEBUG)) log.log(OPTTMOUT);
				// Timeout is reported as an explicit null path.
				retVal.put("OpticalPath",null);
			}
			catch(Exception e)
			{
				log.log(e,"OpticalRetriever");
			}
		}

		return retVal;
	}

	public void init(wbDataset initData)
		throws awdError
	{
		name = StringHelpers.getDefValue(initData.get("name"), name);
		String wt = initData.get("wait");
		// wait is in milliseconds.
		if( !StringHelpers.isBlank(wt) ) wait = StringHelpers.intValue(wt);
	}

	//get the name of this loadable server
	public String getName()
	{
		return name;
	}
}
