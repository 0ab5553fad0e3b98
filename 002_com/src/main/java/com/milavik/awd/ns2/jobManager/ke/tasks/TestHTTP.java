package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.keTaskBase;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.websrvxml.HTTPRequest;

public class TestHTTP extends keTaskBase
{

	private String m_strURL;
	private String m_strHeader;

	public TestHTTP()
	{
		super();
	}

	public int execute(wbDataset data, TraceFlag trace) throws awdError
	{
		try
		{
            // Any failure reading the config is only printed, so m_strURL and m_strHeader keep
            // whatever an earlier run on this instance left in them.
            wbDataset wbNodeConfig = data.childByName("config");
			log.debug("config doc = " + wbNodeConfig);
            m_strURL = wbNodeConfig.getChildText("URL");
			log.debug("m_strURL = " + m_strURL);
            m_strHeader = wbNodeConfig.getChildText("headerNode");
			log.debug("m_strHeader = " + m_strHeader);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		if (!StringHelpers.isBlank(m_strURL))
		{
			//we've got a URL
			String strCurrentJobName = data.getChildText("jobName");
			String strNewJobName = data.getChildText("newJobName");
			// use the new job name for the request
			data.setChildText("jobName", strNewJobName);
			makeRequest(data, m_strURL);
			//set the job name back to its original name
			data.setChildText("jobName", strCurrentJobName);
  		}
  		else
  		{
        	System.out.println("URL not found in the config node");
  		}

		// Returns zero whether or not a URL was found.
		return 0;
	}

	public final void makeRequest(wbDataset data, String URL)
	{
		// Posts the request XML to the URL; the answer's XML takes the request's place.
		try
		{
			String response = new HTTPRequest(URL).sendRequest(data.xmlDoc(false));
			data.setElement(Core.xmlParser.parseString(response).getElement());
		}
		catch (Exception ex)
		{
			log.log(ex, getTaskName());
			data.addError(new awdError(ex, getTaskName()), getTaskName());
		}
	}

}
