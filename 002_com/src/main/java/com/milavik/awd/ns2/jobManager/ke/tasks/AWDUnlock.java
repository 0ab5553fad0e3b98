/*
 * Unlocks every node marked with the unlock attribute through a single batched view call, then
 * clears the mark and the LockedBy field on the nodes it handled. The request is an items dataset
 * holding one child per node, named after the node type and carrying its object key. When the
 * enforceLock parameter is true or unset, nodes that fail evaluateLock for the current user are
 * left out of the request and keep their attribute.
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

/**
 * <p>
 * Title: AWDUnlock
 * </p>
 * <p>
 * Description: Unlocks the retrieved object
 * </p>
 * 
 * @ingroup ke
 */
public class AWDUnlock extends awdTaskBase
{
    protected int awdExecute(wbDataset data, TraceFlag trace) throws awdError
    {
        ArrayList nodes = data.datasetsWithAttribute("unlock",
                null, true);
        int nItems = nodes.size();
        // An empty selection returns before any view call, so no empty request is sent.
        if (nItems == 0)
        {
            if (trace.isOn(TraceFlag.DEBUG))
                log.debug("AWDUnlock was requested with no nodes specified");
            return 0;
        }
        // A blank task user falls back to the connection's user for the lock checks.
        String validUserID = userID;
        if (StringHelpers.isBlank(userID))
            validUserID = connection.getUser();

        wbDataset request = new wbDataset();
        wbDataset items = request.newDataset("items");

        for (int i = 0; i < nItems; i++)
        {
            wbDataset item = (wbDataset) nodes.get(i);
            if (StringHelpers.isTrue(getParameter("enforceLock"), true))
            {
                if (!awdHelpers.evaluateLock(item, validUserID, getTaskName(), trace))
                    continue;
            }
            String type = item.getNodeName();
            String key = awdHelpers.extractObjectKey(item);

            // The child is named after the node type, so a folder node becomes a folder entry
            // under items carrying its ObjectKey.
            wbDataset iKey = items.newDataset(type);
            stdFields.ObjectKey.set(iKey, key);
        }

        ViewHelpers.sendView("ViewACBL0008", connection, request, request, 
                getTaskName(), trace);

        // The lock is evaluated again with the same arguments, so only nodes that passed the first
        // check are cleared.
        for (int i = 0; i < nItems; i++)
        {
            wbDataset item = (wbDataset) nodes.get(i);
            if (StringHelpers.isTrue(getParameter("enforceLock"), true))
            {
                if (awdHelpers.evaluateLock(item, validUserID, getTaskName(), trace))
                {
                    item.removeAttribute("unlock");
                    stdFields.LockedBy.set(item, "");
                }
            }
            else
            {
                item.removeAttribute("unlock");
                stdFields.LockedBy.set(item, "");
            }
        }

        // The task succeeded so return with success
        return 0;
    }
}
