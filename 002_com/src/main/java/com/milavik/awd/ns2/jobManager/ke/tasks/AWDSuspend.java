/*
 * Applies suspension requests to the work objects found among case and transaction nodes, driven
 * by the attributes retrieve, suspend, update, unsuspend and activate on each node. For each
 * flagged work node it first fetches the host's view of the object and copies in host children the
 * request lacks, except the activate status. It then runs one action, chosen in that order of
 * priority: retrieve reads suspension data; suspend and update send a suspension with action S or
 * U; unsuspend and activate send a view with action D or A. Host errors are recorded on the node
 * and rethrown, ending the task.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.ViewHelpers;
import com.milavik.awd.ns2.WorkHelpers;
import com.milavik.awd.ns2.awdHelpers;
import com.milavik.awd.ns2.jobManager.ke.awdTaskBase;
import com.milavik.awd.ns2.lobHelpers;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.format;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.ListIterator;

public class AWDSuspend extends awdTaskBase
{
    /**
     * Recorded on a node that asks for suspend together with update, unsuspend or activate; the
     * node is then skipped rather than failing the task.
     */
    public static final awdMessageFormat INCOMPATIBLEATTRIBUTES = new awdMessageFormat(
            "INCOMPATIBLEATTRIBUTES",
            "Incompatible flags have been set for the work object.");

    protected int awdExecute(wbDataset data, TraceFlag trace) throws awdError
    {
        // basically we want to find all cases and transactions
        ArrayList nodes = 
            data.datasetsByName("case", null, true);
        // Transactions are appended to the same list as cases, so all cases are processed before
        // any transaction.
        data.datasetsByName("transaction", nodes, true);

        // get userID if there is no userID, try to get the default from the
        // host else connection.getUser
        if (StringHelpers.isBlank(userID))
        {
            // The resolved default is stored in the shared userID field, so it is written onto
            // each item and used as the suspending user.
            userID = host.defaultUser();
        }

        String defaultWorkstation = Core
                .getParameter("defaultWorkstation");

        // One begin timestamp is taken for the whole run and used as the default for every
        // unsuspend or activate in it.
        String beginTimestamp = format.awdDate();

        // loop serially and process the work objects
        ListIterator items = nodes.listIterator();
        while (items.hasNext())
        {
            wbDataset item = (wbDataset) items.next();
            String key = awdHelpers.extractObjectKey(item);
            // The key is written only when ObjectKey is blank; a blank key then stops the whole
            // task with an error, not just this item.
            stdFields.ObjectKey.insertDefaultIfBlank(item, key);

            if (StringHelpers.isBlank(key))
                throw new awdError(NOOBJECTKEY);

            // Nodes whose key is not a work key are passed over with no changes.
            if (!awdHelpers.isWork(key))
            {
                continue;
            }

            // flags requested for the work object
            boolean retrieve = false;
            boolean suspend = false;
            boolean update = false;
            boolean unsuspend = false;
            boolean activate = false;

            // The user ID is set on every work item, including ones skipped below for having no
            // flags.
            stdFields.UserID.set(item, userID);
            // Each flag counts as set whenever the attribute exists, whatever its value, even an
            // empty one.
            if (item.getAttribute("retrieve") != null)
            {
                retrieve = true;
            }

            if (item.getAttribute("suspend") != null)
            {
                suspend = true;
            }

            if (item.getAttribute("update") != null)
            {
                update = true;
            }

            if (item.getAttribute("unsuspend") != null)
            {
                unsuspend = true;
            }

            if (item.getAttribute("activate") != null)
            {
                activate = true;
            }

            // if nothing for work object then skip, this will save on calling
            // host for each item
            if (!(retrieve || suspend || unsuspend || update || activate))
                continue;

            // Other combinations pass this check; retrieve then takes priority over every other
            // flag because the remaining actions sit in its else branch, and their attributes stay
            // on the node.
            if (suspend && (update || unsuspend || activate))
            {
                awdError err = new awdError(INCOMPATIBLEATTRIBUTES);
                if (trace.isOn(TraceFlag.DEBUG))
                    log.log(err, getTaskName());

                item.addError(err, getTaskName());
                continue;
            }

            // orig is built from the key alone and filled from the host, so the host's current
            // state, including Suspended, can be compared and merged.
            wbDataset orig = new wbDataset("orig", key);
            try
            {
                if (trace.isOn(TraceFlag.DEBUG))
                    log.debug(new StringBuffer("Retrieving info for ").append(
                            key).toString());

                WorkHelpers.retrieveWorkObect(connection, host, orig, false,
                        trace);
            }
            catch (awdError e)
            {
                if (trace.isOn(TraceFlag.DEBUG))
                    log.log(e, getTaskName());

                item.addError(e, getTaskName());
                // Rethrowing after recording the error stops processing of all remaining items.
                throw e;
            }

            lobHelpers.parseIndexFields(orig, host, false);

            // Only children whose name is absent from the request are copied, so request values
            // win over host values; activateStatus is never copied from the host.
            Iterator iter = orig.iterateChildren();
            while (iter.hasNext())
            {
                wbDataset newChild = (wbDataset) iter.next();
                String newChildName = newChild.getNodeName();
                if (item.childByName(newChildName) == null)
                {
                	if(!newChildName.equals(stdFields.activateStatus.getName()))
                	{
	                    String newChildText = newChild.getText();
	                    item.newChild(newChildName, newChildText);
                	}
                	else
                	{
                    	log.debug(
                    		new StringBuffer("During sync of host and request values, update of ")
                    			.append(stdFields.activateStatus.getName())
                    			.append(" was skipped.")
                    			.toString());
                	}
                }
            }

            if (retrieve)
            {
                // The retrieve mark is cleared before the host call, so it is gone even if
                // retrieveSuspendData throws.
                item.removeAttribute("retrieve");
                // retrieve the suspension data for suspended work
                if (StringHelpers
                        .isTrue(stdFields.Suspended.get(item), false))
                    retrieveSuspendData(item, trace);
            }
            else
            {
                // The connection's user stands in when userID is still blank after the default
                // lookup.
                String validUserID = userID;
                if (StringHelpers.isBlank(userID))
                    validUserID = connection.getUser();

                // determine if lock integrity should be enforced
                if (StringHelpers.isTrue(getParameter("enforceLock"), true))
                {
                    if (!awdHelpers.evaluateLock(item, validUserID, 
                            getTaskName(), trace))
                    {
                        continue;
                    }
                }

                if (suspend)
                {
                    // At this point we could be trying to either update a
                    // suspension or create a suspension record.
                    // the key is to simply suspend the work with the correct
                    // object action
                    String suspended = stdFields.Suspended.get(orig);
                    // The host copy, not the request, decides the action: if the host reports the
                    // work as suspended the existing record is updated with action U, otherwise a
                    // new suspension is made with action S.
                    if (StringHelpers.isTrue(suspended))
                    {
                        if (trace.isOn(TraceFlag.DEBUG))
                            log
                                    .debug(
                                            new StringBuffer(
                                                    "Updating suspension record for ")
                                                    .append(key).toString());

                        stdFields.ObjectAction.set(item, "U");
                        suspendOrUpdateWork(item, trace);
                    }
                    else
                    {
                        if (trace.isOn(TraceFlag.DEBUG))
                            log.debug(
                                    new StringBuffer("Suspending ").append(key)
                                            .toString());

                        stdFields.ObjectAction.set(item, "S");
                        suspendOrUpdateWork(item, trace);
                    }

                    item.removeAttribute("suspend");
                    continue;
                }

                if (update)
                {
                    if (trace.isOn(TraceFlag.DEBUG))
                        log.debug(new StringBuffer(
                                "Updating suspension record for ")
                                .append(key).toString());
                    // An update always uses action U, whatever Suspended value the host returned.
                    stdFields.ObjectAction.set(item, "U");
                    suspendOrUpdateWork(item, trace);
                    item.removeAttribute("update");
                    continue;
                }

                if (unsuspend)
                {
                    if (trace.isOn(TraceFlag.DEBUG))
                        log.debug(new StringBuffer("Unsuspending ").append(key)
                                .toString());

                    unsuspendWork(item, key, beginTimestamp,
                            defaultWorkstation, trace);
                    item.removeAttribute("unsuspend");
                    continue;
                }

                if (activate)
                {
                    if (trace.isOn(TraceFlag.DEBUG))
                        log.debug(new StringBuffer(
                                "Updating suspension record for ")
                                .append(key).toString());
                    activateWork(item, key, beginTimestamp,
                            defaultWorkstation, trace);
                    item.removeAttribute("activate");
                    continue;
                }

            }
        }

        return 0;
    }

    /**
     * Sends the work with object action A through the same view as unsuspendWork, building index
     * fields with the flag true before the defaults are filled. Unlike unsuspendWork, EndWork is
     * always overwritten with the current time, and the response is not parsed back into index
     * fields.
     */
    private void activateWork(wbDataset item, String key,
            String beginTimestamp, String defaultWorkstation, TraceFlag trace)
            throws awdError
    {

        lobHelpers.buildIndexFields(item, host, true);

        stdFields.ObjectKey.set(item, key);
        stdFields.CreateStation.insertDefaultIfBlank(item,
                defaultWorkstation);
        stdFields.BeginWork.insertDefaultIfBlank(item, beginTimestamp);

        stdFields.ObjectAction.set(item, "A");

        String endTimestamp = format.awdDate();
        stdFields.EndWork.set(item, endTimestamp);

        stdFields.HostBuildIndex.insertDefaultIfBlank(item, "N");
        stdFields.Selected.insertDefaultIfBlank(item, "N");

        if (trace.isOn(TraceFlag.DEBUG))
            log.debug(new StringBuffer(
                    "AWDUnsuspend::awdExecute - Sending Unsuspend View for ")
                    .append(key).toString());
        ViewHelpers.sendView("ViewACBL0013", connection, item, item,
                "AWDActivateWork", trace);

    }

    /**
     * Fills blank station, begin and end fields with defaults, sets action D, builds index fields
     * into the item, sends the view and then parses the returned index fields back into the item;
     * each insertDefaultIfBlank keeps a value the request already supplied.
     */
    private void unsuspendWork(wbDataset item, String key,
            String beginTimestamp, String defaultWorkstation, TraceFlag trace)
            throws awdError
    {
        stdFields.CreateStation.insertDefaultIfBlank(item,
                defaultWorkstation);

        stdFields.BeginWork.insertDefaultIfBlank(item, beginTimestamp);

        String endTimestamp = format.awdDate();
        stdFields.EndWork.insertDefaultIfBlank(item, endTimestamp);

        stdFields.ObjectAction.set(item, "D");

        stdFields.HostBuildIndex.insertDefaultIfBlank(item, "N");
        stdFields.Selected.insertDefaultIfBlank(item, "N");

        lobHelpers.buildIndexFields(item, host, false);

        ViewHelpers.sendView("ViewACBL0013", connection, item, item,
                getTaskName(), trace);

        lobHelpers.parseIndexFields(item, host, false);

    }

    /**
     * Uses the suspend helper with object action R to read suspension details into the item;
     * errors are recorded on the item and rethrown.
     */
    private void retrieveSuspendData(wbDataset item, TraceFlag trace)
            throws awdError
    {
        try
        {
            stdFields.ObjectAction.set(item, "R");
            WorkHelpers.suspendWork(connection, host, item, trace);
        }
        catch (awdError e)
        {
            if (trace.isOn(TraceFlag.DEBUG))
                log.log(e, getTaskName());

            item.addError(e, getTaskName());
            throw e;
        }
    }

    /**
     * Ensures an activation time before suspending: a blank activateDateTime becomes now plus the
     * item's days value, or 2 days when days is absent; for example, days 5 gives a time five days
     * from the current moment.
     */
    private void suspendOrUpdateWork(wbDataset item, TraceFlag trace)
            throws awdError
    {
        String actDateTime = stdFields.activateDateTime.get(item);
        if (StringHelpers.isBlank(actDateTime))
        {
            // here we need to check for a days value, otherwise we need
            // to set it to 2 days
            int days = StringHelpers.intValue(item.get("days"), 2);
            Calendar cal = Calendar.getInstance();
            // Calendar.add on DAY_OF_YEAR rolls over month and year boundaries, so 2 days after 31
            // December lands in January.
            cal.add(Calendar.DAY_OF_YEAR, days);
            actDateTime = format.awdDate(cal);
        }

        stdFields.activateDateTime.set(item, actDateTime);
        // suspendUserID is always the task's userID resolved earlier, never the connection user.
        stdFields.suspendUserID.set(item, userID);

        try
        {
            WorkHelpers.suspendWork(connection, host, item, trace);
            // Suspended is set to Y only after the host call returns without an error.
            stdFields.Suspended.set(item, "Y");
        }
        catch (awdError e)
        {
            if (trace.isOn(TraceFlag.DEBUG))
                log.log(e, getTaskName());

            item.addError(e, getTaskName());
            throw e;
        }
    }
}
