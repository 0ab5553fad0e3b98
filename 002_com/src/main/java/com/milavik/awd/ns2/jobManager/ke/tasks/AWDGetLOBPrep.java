package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.awdTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * <p>Marks the fieldGroup of every transaction, case, folder and source for retrieval, adding it where missing.</p>
 * 
 */
public class AWDGetLOBPrep extends awdTaskBase {

    /**
     * All four object kinds are collected into one list, so an object matching several names could
     * be visited more than once; marking it again has no further effect.
     */
    public int awdExecute(wbDataset data, TraceFlag trace) throws awdError {
        ArrayList         list = new ArrayList();
        wbDataset         obj;
        wbDataset         fieldGroup;
        ListIterator      iter;

        // get the list of objects
        data.datasetsByName("transaction", list, true);
        data.datasetsByName("case", list, true);
        data.datasetsByName("folder", list, true);
        data.datasetsByName("source", list, true);

        // loop on the list, but first check to see if it exists, if it does then mark it, otherwise add and mark it
        iter = list.listIterator();
        while (iter.hasNext()) {
            obj = (wbDataset) iter.next();
            fieldGroup = obj.getDatasetByName("fieldGroup");
            // A missing fieldGroup is created so every object has something for later retrieval to
            // fill.
            if (null == fieldGroup) {
                fieldGroup = obj.newDataset("fieldGroup");
                fieldGroup.setAttribute("retrieve","Y");
            } else {
                fieldGroup.setAttribute("retrieve","Y");
            }
        }

        return 0;
    }
}
