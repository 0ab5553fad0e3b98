package com.milavik.awd.ns2.hostManager.awdServer;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.ViewHelpers;
import com.milavik.awd.ns2.hostManager.iConnection;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ListIterator;

public class ViewAWDDataDictionary implements iAWDDataDictionary
{
	/* (non-Javadoc)
	 * @see com.milavik.awd.ns2.hostManager.awdServer.iAWDDataDictionary#get(com.milavik.awd.ns2.hostManager.iConnection, com.milavik.awd.ns2.TraceFlag)
	 */
	public wbDataset get (iConnection con, TraceFlag trace) throws awdError
	{
		String contName = "";
		String contFieldType = "";

		wbDataset dictionary = new wbDataset();
		// The first request asks for type "A" with continuation off.
		stdFields.ddType.set(dictionary, "A");
		stdFields.ContinueFlag.set(dictionary, "N");

		// repeat the view call until the host reports the data as complete
		do
		{

			// The same dataset is both request and reply, so the continuation fields set below go
			// out with the next call.
			ViewHelpers.sendView("ViewACBL0049", con, dictionary, dictionary, "ViewAWDDataDictionary::get", trace);

			// remember the name and type of the last node as the continuation key

			ListIterator i = dictionary.iterateDatasets();
			// Only the last node's name and type survive the loop. They become the key that
			// resumes the next page.
			while (i.hasNext())
			{
				wbDataset ds = (wbDataset)i.next();
				contName = stdFields.ddName.get(ds);
				contFieldType = stdFields.ddType.get(ds);
			}

			String viewComplete = stdFields.ViewComplete.get(dictionary);
			// The loop repeats only while ViewComplete starts with 'N'. A blank or missing flag
			// ends it, so a reply without the flag cannot loop forever.
			if (StringHelpers.isBlank(viewComplete) || viewComplete.charAt(0) != 'N')
			{
				break;
			}
			stdFields.ContinueFlag.set(dictionary, "Y");
			stdFields.ddContinueKey.set(dictionary, contName); // set the key to the value from the last node (as received from AWD)
			stdFields.ddContinueType.set(dictionary, contFieldType); // set the type to the value from the last node (as received from AWD)
		}
		while (true);

		if (trace.isOn(8))
		{
			log.debug(new StringBuffer("ViewAWDDataDictionary::get - Here is the data dictionary:\n").append(dictionary.toString()).toString()); 

		}

		return(dictionary);
	}
}
