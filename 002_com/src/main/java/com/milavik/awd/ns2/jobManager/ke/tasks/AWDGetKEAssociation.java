/*
 * Finds the KE job, and optionally a start task, for the work object under the node by looking up
 * its business area, work type, queue and status in the host's association table. It writes them
 * onto the work object as KEJobName and KEStartTask. It returns 2 if the associations cannot be
 * loaded, with the error put on the task node. It returns 1 if no job matches, with the error put
 * on the work object. Otherwise it returns 0.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.awdHelpers;
import com.milavik.awd.ns2.jobManager.ke.awdAssociations;
import com.milavik.awd.ns2.jobManager.ke.awdTaskBase;
import com.milavik.awd.ns2.jobManager.ke.keHelpers;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

/**
 * <p>Task to associate work objects with KE recipes.</p>
 * 
 */
public class AWDGetKEAssociation extends awdTaskBase {
    /**
     * <p>Message text for when work object does not have a job association.</p>
     */
    public static final awdMessageFormat NOJOBASSC = new awdMessageFormat("NOJOBASSC", "There is no job associated with the "
        + "work object with key = {0}. ");

    /**
     * <p>Actual work done by the task.</p>
     * 
     * @param awdNode   The wb.
     * @param trace     The trace flag.
     *
     * @return The completion status.
     *
     * @throws awdError On error.
     */
    public int awdExecute(wbDataset awdNode, TraceFlag trace) throws awdError {
        awdAssociations associations;
        wbDataset AWDObject = keHelpers.getKEObject(awdNode);
        // A missing or unreadable forceReload child counts as false, and the value is passed
        // straight to the association lookup.
        boolean forceReload = StringHelpers.isTrue(awdNode.getChildText("forceReload"), false);
        try {
            associations = awdAssociations.getHostAssociations(hostName, userID, forceReload, trace);
        } catch (awdError e) {
            log.log(e);
            awdNode.addError(e, getTaskName());
            // A load failure is recorded and reported by return code rather than rethrown, so the
            // caller decides whether to go on.
            return 2;
        }

        String key = awdHelpers.extractObjectKey(AWDObject);
        String ba = stdFields.BusinessArea.get(AWDObject);
        String wt = stdFields.WorkType.get(AWDObject);
        String status = stdFields.Status.get(AWDObject);
        String queue = stdFields.Queue.get(AWDObject);
        // The lookups take queue before status, which is not the order the fields are read above.
        String jobName = associations.getJobName(ba,wt,queue,status);
        String startTask = associations.getStartTask(ba,wt,queue,status);

        // Without a job name the start task is discarded even if one was found.
        if (StringHelpers.isBlank(jobName)) {
            log.log(NOJOBASSC, key);
            AWDObject.addError(NOJOBASSC.getCode(), NOJOBASSC.message(key), getTaskName());
            return 1;
        }

        AWDObject.setChildText("KEJobName", jobName);
        // A blank start task leaves any existing KEStartTask child unchanged.
        if (!StringHelpers.isBlank(startTask)) {
            AWDObject.setChildText("KEStartTask", startTask);
        }

        return 0;
    }
}
