/*
 * Sends the whole dataset, as both request and response, to the view ViewACBL0057 once per
 * execution and returns 0; any awdError from the send propagates to the caller.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.ViewHelpers;
import com.milavik.awd.ns2.jobManager.ke.awdTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

/**
 * <p>Title: AWDTimestamp</p>
 *
 * <p>Description: Timestamps a work object</p>
 * 
 *@ingroup ke
 */
public class AWDTimestamp extends awdTaskBase
{

    protected int awdExecute(wbDataset data, TraceFlag trace) throws awdError
    {
        ViewHelpers.sendView("ViewACBL0057", connection, data, data, getTaskName(), trace);
        
        return 0;
    }

}
