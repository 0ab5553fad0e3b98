/*
 * Creates a folder for each child of the request node that carries a create attribute and is named
 * folder. Each folder node is stamped with the task's user, or with the connection's user when the
 * task has none. After creation the create attribute and the WorkSelectFlag child are removed from
 * that node.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.FolderHelpers;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.awdTaskBase;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;
import java.util.ListIterator;

public class AWDCreateFolder extends awdTaskBase
{
	protected int awdExecute(wbDataset AWDNode, TraceFlag trace) throws awdError
	{
		ArrayList nodes;
		String    type ;
		wbDataset node;
		
		nodes = AWDNode.childrenByAttribute("create",null, null, true);
		
		if (StringHelpers.isBlank(userID))
			userID = connection.getUser();
		
		for (ListIterator items = nodes.listIterator();items.hasNext();)
		{
			node = (wbDataset)items.next();
			
			type = node.getNodeName();
			
			// Nodes with other names are skipped and keep their create attribute.
			if (!type.equalsIgnoreCase("folder"))
			{
				if (trace.isOn(TraceFlag.DEBUG))
					log.debug("CreateFolder : Skipping node " + type);
				
				continue;
			}
			
			if (trace.isOn(TraceFlag.DEBUG))
				log.debug("CreateFolder : creating node " + type + " for " + userID);
			
			// The user is written into the node itself before FolderHelpers.createFolder reads it.
			stdFields.UserID.set(node, userID);

			FolderHelpers.createFolder(connection, host, node, trace);
			
			// Done only after createFolder returns, so a node whose creation throws keeps its
			// create marker.
			node.removeAttribute("create");
			node.removeChild(stdFields.WorkSelectFlag.getName());
		}
		
		return 0;
	}
}
