/*
 * Sends a retrieval view for each fieldGroup dataset that needs one, then clears the request
 * attributes. Groups are collected in two passes: fieldGroup nodes that carry a retrieve attribute
 * themselves, and the fieldGroup child of each work, source or folder node marked retrieveLOBData,
 * created empty if absent. Each collected group is sent with its parent as the request item, after
 * the parent's object key is written into it. The first failure records the error on that group,
 * strips its attributes and ends the task with -1, so later groups are not sent.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.ViewHelpers;
import com.milavik.awd.ns2.awdHelpers;
import com.milavik.awd.ns2.jobManager.ke.awdTaskBase;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;
import java.util.ListIterator;

public class AWDRetrieveLOBData extends awdTaskBase
{

    protected int awdExecute(wbDataset data, TraceFlag trace) throws awdError
    {
        ArrayList nodes = new ArrayList();
        wbDataset item = null;
        wbDataset group = null;
        
        // Only nodes named fieldGroup are kept from this search; other nodes carrying retrieve are
        // ignored here and keep the attribute.
        ArrayList temp = data.datasetsWithAttribute("retrieve", null, true);
        ListIterator items = temp.listIterator();
        while (items.hasNext())
        {
            group = (wbDataset) items.next();
            String type = group.getNodeName();
            if (type.equalsIgnoreCase("fieldGroup"))
                nodes.add(group);
        }
        
        temp = data.datasetsWithAttribute("retrieveLOBData", null, true);
        
        ListIterator workItems = temp.listIterator();
        while (workItems.hasNext())
        {
            wbDataset work = (wbDataset) workItems.next();
            String key = awdHelpers.extractObjectKey(work);
            if (awdHelpers.isWork(key) || awdHelpers.isSource(key) || awdHelpers.isFolder(key))
            {
                // An existing fieldGroup child is reused, or a new one created, so the view always
                // has a group to fill.
                group = work.childByName("fieldGroup");
                if (group == null)
                    group = work.newChild("fieldGroup");
                
                // The contains check, based on wbDataset equality, skips a group already collected
                // in the first pass so it is not sent twice.
                if (!nodes.contains(group))
                {
                    nodes.add(group);
                }
            }
        }

        ListIterator groupItems = nodes.listIterator();
        while (groupItems.hasNext())
        {
            group = (wbDataset) groupItems.next();
            try
            {
                // The parent, not the group, supplies the object key, so a group with no parent
                // cannot be sent.
                item = group.getParent();
                if (item == null)
                    throw new awdError(NOPARENTNODE);
                
                String key = awdHelpers.extractObjectKey(item);
                
                if (StringHelpers.isBlank(key))
                    throw new awdError(NOOBJECTKEY);
                // Writing the key into the parent's ObjectKey field before the view call puts it
                // where the standard field is read.
                stdFields.ObjectKey.set(item, key);
                
                ViewHelpers.sendView("ViewACBL0021", connection, item, group, getTaskName(), trace);
            }
            catch (awdError e)
            {
                // The error is attached to the group and both request attributes are removed from
                // it; the return of -1 below stops the loop, leaving later groups unprocessed.
                group.addError(e, getTaskName());
                if (trace.isOn(TraceFlag.UserError))
                {
                    log.log(e, getTaskName());
                }
                group.removeAttribute("retrieve");
                group.removeAttribute("retrieveLOBData");
                return -1;
            }

            // After a successful send, retrieve is cleared on the group and retrieveLOBData on its
            // parent, where the second pass found it.
            group.removeAttribute("retrieve");
            item.removeAttribute("retrieveLOBData");
        }
        
        return 0;
    }

}
