/*
 * Adapts deTaskBase for tasks that run against one work object through the abstract execute. It
 * fetches each task's help text by sending a view that carries the task name.
 */
package com.milavik.awd.ns2.jobManager.ke;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.ViewHelpers;
import com.milavik.awd.ns2.hostManager.iConnection;
import com.milavik.awd.ns2.jobManager.de.deTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.Iterator;

public abstract class keTaskBase extends deTaskBase
{
	public abstract int    execute( wbDataset keObject, TraceFlag trace)     throws awdError;

	public String getParameter(String tag)
	{
		return super.getParameter(tag);
	}

	
	/**
	 * Sends view ViewDTMV0036 with keTaskName set, using the same dataset for request and reply,
	 * and reads keTaskHelp from the reply; a view error is logged and yields an empty string.
	 */
	protected String getHelpText(iConnection comm, TraceFlag trace)
	{
		wbDataset data = new wbDataset("data");
		stdFields.keTaskName.set(data, getTaskName());
		
		try
		{
			ViewHelpers.sendView("ViewDTMV0036", comm, data, data, getTaskName(), trace);
		}
		catch (awdError awd)
		{
			log.log(awd, "deTaskBase::getHelpText");
			return "";
		}
		
		return stdFields.keTaskHelp.get(data);
	}
	
	public Iterator iterateParameters()
	{
		return super.iterateParameters();
	}
	
	/**
	 * Both name methods end up returning deTaskBase's task name.
	 */
	public String getTaskName()
	{
		return getTaskNameEx();
	}
	
	public String getTaskNameEx()
	{
		return super.getTaskName();
	}
}
