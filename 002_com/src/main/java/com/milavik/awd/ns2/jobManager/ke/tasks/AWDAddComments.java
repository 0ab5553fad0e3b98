/*
 * Posts a history comment for each dataset marked with a create attribute whose node name is
 * manualComment. Other marked nodes are left untouched. Each comment node must sit directly under
 * a history node, and the work object key is taken from that history node's parent. The create
 * attribute is removed after a comment is posted, so a later run skips it.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.HistoryHelpers;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.awdHelpers;
import com.milavik.awd.ns2.jobManager.ke.awdTaskBase;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;

public class AWDAddComments extends awdTaskBase
{
	public static final awdMessageFormat  NOCOMMENT        = new awdMessageFormat("NOCOMMENT" , "No comment text was specified.");
	public static final awdMessageFormat  NOHISTNODE       = new awdMessageFormat("NOHISTNODE" , "The history node is required.");
	
	protected int awdExecute(wbDataset AWDNode, TraceFlag trace) throws awdError
	{
		String      key         = null;
		String      text        = null;
		String	   type        = null;
		wbDataset   node        = null;
		ArrayList   nodes       = AWDNode.datasetsWithAttribute("create", null, true);
		
		int         nItems      = 0;
		int         lop         = 0;
		String      parent      = null;
		
		// With no user on the task, the host's default user is stored and used for every comment.
		if (StringHelpers.isBlank(userID))
			userID = host.defaultUser();
		
		nItems = nodes.size();
		
		for (lop = 0; lop < nItems; lop++)
		{
			node   = (wbDataset)nodes.get(lop);
			type   = node.getNodeName();
			
			
			if (type.equalsIgnoreCase("manualComment"))
			{
				parent = node.getParent().getNodeName();
				
				// The first bad node aborts the run; comments posted before it stay posted and
				// have already lost their create attribute.
				if (!parent.equalsIgnoreCase("history"))
					throw new awdError(NOHISTNODE);
				
				key = awdHelpers.extractObjectKey(node.getParent().getParent());
				
				if (StringHelpers.isBlank(key))
					throw new awdError(NOOBJECTKEY);
				
				text = stdFields.CommentText.get(node);
				
				// A blank comment is logged only when user-error tracing is on, but it is thrown
				// in every case.
				if (StringHelpers.isBlank(text))
				{
					awdError err = new awdError(NOCOMMENT);
					
					if (trace.isOn(TraceFlag.UserError))
						log.log(NOCOMMENT);
					
					throw err;
				}
				
				HistoryHelpers.addComment(connection, key, userID, text, trace);
				
				node.removeAttribute("create");
			}
		}
		
		return 0;
	}
}
