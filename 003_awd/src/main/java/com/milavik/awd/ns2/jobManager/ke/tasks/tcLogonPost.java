/*
 * After logon, names tcMenu as the next screen and moves the children of the AWD node directly
 * under params, renaming fieldValueDomain to selectionList and dropping option nodes.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.tcTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.Iterator;

public class tcLogonPost extends tcTaskBase
{

	@Override
	public int execute(wbDataset params, TraceFlag tlog)
	throws awdError
	{
		// Set the next screen
		setNextScreen(params,"tcMenu");

		wbDataset awd = params.childByName("AWD");
		if ( awd == null )
		{
			return 0;
		}

		// Move the AWD children up a level,
		// cleaning up as we go
		params.removeChild(awd);

		Iterator iter = awd.iterateChildren();
		while ( iter.hasNext() )
		{
			wbDataset attr = (wbDataset)iter.next();
			awd.removeChild(attr);

			// The name is read before any rename, so the option test below still sees the original
			// name.
			String name = attr.getNodeName();
			if ( name.equalsIgnoreCase("fieldValueDomain") )
			{
				attr.changeNodeName("selectionList");
			}
			
			if ( !name.equalsIgnoreCase("option") )
			{
				params.addChild(attr);
			}

		}

		return 0;
	}

}
