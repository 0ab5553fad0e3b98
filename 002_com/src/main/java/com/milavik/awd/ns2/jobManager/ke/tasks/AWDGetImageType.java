package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.awdTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.imageServer;
import com.milavik.awd.util.whiteboard.wbDataset;

/**
 * <p>Task for retrieving image information for a list of image types provided on the whiteboard.</p>
 */
public class AWDGetImageType extends awdTaskBase {
    /**
     * <p>Actual work done by the task.</p>
     * <p>Retrieves image type information for the images passed in from the whiteboard.</p>
     * 
     * @param data      WB pointer.
     * @param trace     The trace flag.
     *
     * @return The done status (always 0).
     *
     * @throws awdError On error.
     */
    protected int awdExecute(wbDataset data, TraceFlag trace) throws awdError {
        try {
            imageServer myIS = new imageServer();
            wbDataset imageInfo = myIS.getAWDImageInfo(connection, data, trace);
            // The image server result is merged into the input dataset, which is the task's only
            // output.
            data.copyData(imageInfo);
            // Done
            return 0;
        } catch (awdError e) {
            data.addError(e, "awdGetImageType");
            // The error is recorded on the whiteboard and rethrown so the job still fails.
            throw e;
        }
    }
}
