package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.awdHelpers;
import com.milavik.awd.ns2.jobManager.ke.awdTaskBase;
import com.milavik.awd.util.ArrayListPool;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.imageServer;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * <p>Task for retrieving image path for a list of images provided on the whiteboard.</p>
 */
public class AWDGetImagePath extends awdTaskBase {
    /**
     * <p>Actual work done by the task.</p>
     * 
     * @param data      The whiteboard pointer.
     * @param trace     The trace flag.
     *
     * @return The done status.
     *
     * @throws awdError On error.
     */
    // TODO Refactor this method to get this value sub 10.
    @SuppressWarnings({"OverlyComplexMethod"})
    protected int awdExecute(wbDataset data, TraceFlag trace) throws awdError {
        try {
            imageServer myIS = new imageServer();
            ArrayList nodes = ArrayListPool.newArrayList();
            wbDataset source;
            wbDataset imageInfo;
            ListIterator iter;
            String objKey;
            awdError err;

            // All "source" descendants are gathered, but only those carrying a retrieve attribute
            // are processed.
            data.childrenByName("source", nodes, true);
            iter = nodes.listIterator();
            while (iter.hasNext()) {
                source = (wbDataset) iter.next();
                if (StringHelpers.isBlank(source.getAttribute("retrieve"))) { continue; }
                objKey = awdHelpers.extractObjectKey(source);
                if (StringHelpers.isBlank(objKey)) {
                    err = new awdError(NOOBJECTKEY);
                    if (trace.isOn(TraceFlag.DEBUG)) { log.debug(err.report()); }
                    source.addError(err, "AWDGetImagePath");
                    // A missing key is recorded on that source only, and the loop moves on to the
                    // remaining sources.
                    continue;
                }
                if (!StringHelpers.isBlank(source.getChildText("docID"))) {
                    // A non-blank docID takes priority over the object key as the lookup key.
                    objKey = source.getChildText("docID");
                }
                source.setChildText("key", objKey);
                imageInfo = myIS.getAWDImageAccessInfo(connection, source, trace);
                source.removeAttribute("retrieve");
                // The temporary key child exists only for the image server call and is removed
                // afterward.
                source.removeChild("key");
                source.newChild("path", imageInfo.get("path"));
            }
            // The pooled list is not returned to the pool if an awdError escapes the loop.
            ArrayListPool.free(nodes);
            // Done
            return 0;
        } catch (awdError e) {
            data.addError(e, "awdGetImagePath");
            // The error is recorded on the whiteboard root and also rethrown, so the caller sees
            // the failure too.
            throw e;
        }
    }
}
