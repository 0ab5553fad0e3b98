/*
 * Relates each dataset that carries a relate attribute to its parent dataset. For each one it
 * sends the parent's and child's object keys to the view ViewACBL0052, then removes the attribute.
 * A dataset with no parent throws NOPARENTNODE.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.ViewHelpers;
import com.milavik.awd.ns2.awdHelpers;
import com.milavik.awd.ns2.jobManager.ke.awdTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;
import java.util.ListIterator;

public class AWDRelationship extends awdTaskBase
	{
	protected int awdExecute(wbDataset data, TraceFlag trace) throws awdError
		{
		ArrayList nodes = data.datasetsWithAttribute("relate", null, true);
		ListIterator items = nodes.listIterator();
		wbDataset parent, child;

		while (items.hasNext())
			{
			child = (wbDataset) items.next();
			parent = child.getParent();
			if (parent == null)
				throw new awdError(NOPARENTNODE);

			wbDataset item = new wbDataset();
			stdFields.ParentKey.set(item, awdHelpers.extractObjectKey(parent));
			stdFields.ChildKey.set(item, awdHelpers.extractObjectKey(child));

			ViewHelpers.sendView("ViewACBL0052", connection, item, item, getTaskName(), trace);

			// Removing the attribute after the view succeeds means a later run will not send this
			// pair again.
			child.removeAttribute("relate");
			}
		
		return 0;
		}
	}
