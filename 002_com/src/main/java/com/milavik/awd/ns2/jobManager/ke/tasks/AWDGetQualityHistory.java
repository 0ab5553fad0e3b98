/*
 * Runs the quality-history view for every case or transaction element that carries a retrieve
 * attribute, matching the element name in any letter case. Each view is sent again with the
 * continue flag set until it no longer reports N for completion. Other elements with a retrieve
 * attribute are skipped, and they keep the attribute.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.ViewHelpers;
import com.milavik.awd.ns2.jobManager.ke.awdTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.List;
import java.util.ListIterator;

import org.dom4j.Element;

public class AWDGetQualityHistory extends awdTaskBase {

    protected static final String GET_QUALITY_HISTORY_VIEW_NAME = "ViewACBL0031";
    private static final String ELEMENTS_TO_PROCESS_XPATH = "//*[@retrieve]";
    protected final String CLASS_NAME_LOGGING = this.getTaskName();
    
    protected int awdExecute(wbDataset data, TraceFlag trace) throws awdError {
        // Root of the input document.
        Element dataElement = data.getElement();
        // The complete set of elements requiring processing for this xml document.
        List elementsToProcessList = dataElement.selectNodes(ELEMENTS_TO_PROCESS_XPATH);
        // Process all elements in the data list. 
        if (elementsToProcessList.size() > 0) {
            // Process each element.
            ListIterator elementsToProcessIterator = elementsToProcessList.listIterator();
            while (elementsToProcessIterator.hasNext()) {
                Element processElement = (Element) elementsToProcessIterator.next();
                if (processElement.getName().equalsIgnoreCase("case")
                    || processElement.getName().equalsIgnoreCase("transaction")) {
                    // The dataset wraps the document's own element, so view results are written
                    // straight into the input document.
                    wbDataset viewDataset = new wbDataset(processElement);
                    do {
                        // View Quality History
                        ViewHelpers.sendView(GET_QUALITY_HISTORY_VIEW_NAME, connection, viewDataset, viewDataset, getTaskName(), trace);
                        // The flag is set after every send, so each repeat asks the view for the
                        // next part of the results.
                        stdFields.ContinueFlag.set(viewDataset, "Y");
                    } while (stdFields.ViewComplete.get(viewDataset).equalsIgnoreCase("N"));
                    // The retrieve attribute is only removed after the view loop has finished.
                    viewDataset.removeAttribute("retrieve");
                }
            }
            // Return success.
            return 0;
        }
        // Return success.
        return 0;
    }
}
