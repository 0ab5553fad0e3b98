package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.ViewHelpers;
import com.milavik.awd.ns2.jobManager.ke.awdTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.List;
import java.util.ListIterator;

import org.dom4j.Element;

/**
 * <p>Attempts to retrieve the error codes for each workStep.</p>
 * <p>Retrieves the workSteps requiring processing from //workStep[@status][@retrieve]. For each of these workSteps the
 * attributes of the businessArea, worktype and status are extracted. An attempt to retrieve the errorcodes
 * for each is performed for each workStep.</p>
 * <p>
 * For each error if there is a set vip codes then they are retrieved.
 * </p>
 * <p> 
 * The successful results are stitched back into the current input xml document and are
 * available to the job that invoked the task as well as in the final output whiteboard once the task has completed.</p>
 * <p>
 * Additionally, the @retrieve attribute of all processed workSteps will be removed.</p>
 * 
 */
public class AWDGetQualityErrorCodes extends awdTaskBase {

    /**
     * <p>The name of the view to use to retrieve the quality errors.</p> 
     */
    protected static final String GET_ERROR_CODES_VIEW_NAME = "ViewACBL0032";
    /**
     * <p>The name of the view to use to retrieve the vip points.</p> 
     */
    protected static final String GET_VIP_POINT_VIEW_NAME = "ViewACBL0130";
    /**
     * <p>The xpath query expression for selecting the workSteps requiring processing.</p> 
     */
    protected static final String WORKSTEP_XPATH = new StringBuffer("//workStep[@").append(stdFields.Status.getName())
        .append("][@").append("retrieve").append("]").toString();
    /**
     * <p>The xpath query expression for selecting the processor error elements.</p> 
     */
    protected static final String PROCESSORERROR_XPATH = "//processorError";
    /**
     * <p>The xpath query expression for selecting the processor errors element.</p> 
     */
    protected static final String PROCESSORERRORS_XPATH = "//processorErrors";
    /**
     * <p>Internal class name string for use in logging and tracing.</p> 
     */
    protected final String CLASS_NAME_LOGGING = this.getTaskName();
    /**
     * {@inheritDoc}
     */
    protected int awdExecute(wbDataset data, TraceFlag trace) throws awdError {
        // Root of the input document.
        Element dataElement = data.getElement();
        if (trace.isOn(TraceFlag.DEBUG)) { log.debug(new StringBuffer(String.valueOf(CLASS_NAME_LOGGING))
            .append(" XPATH=").append(WORKSTEP_XPATH).toString()); }
        // The complete set of workSteps requires processing for this xml document.
        List dataList = dataElement.selectNodes(WORKSTEP_XPATH);
        if (trace.isOn(TraceFlag.DEBUG)) { log.debug(new StringBuffer(String.valueOf(CLASS_NAME_LOGGING))
            .append(" finding error codes for ")
            .append(dataList.size())
            .append(" workSteps.").toString()); }
        // Process all workSteps in the data list. 
        if (dataList.size() > 0) {
            // Process each element.
            ListIterator elementsToProcess = dataList.listIterator();
            // Only workSteps that have both a status and a retrieve attribute are selected by the
            // xpath.
            while (elementsToProcess.hasNext()) {
                // Get the workStep
                Element workStep = (Element) elementsToProcess.next();
                // Get the quality errors
                Element viewRequestElement
                    = this.getErrorCodes(getParentNameAttribute(workStep,
                                                                stdFields.BusinessArea.getName()),
                                         getParentNameAttribute(workStep,
                                                                "type"),
                                                                workStep.attributeValue(stdFields.Status.getName()),
                                                                trace);
                // Publish the error codes into the out document if they exist.
                if (viewRequestElement.selectSingleNode(PROCESSORERRORS_XPATH) != null) {
                    // Get the vip points
                    this.getVIPoints(viewRequestElement, trace);
                    // Detach the retrieved error codes workStep and place it witin the current document.
                    workStep.add(viewRequestElement.selectSingleNode(PROCESSORERRORS_XPATH).detach());
                }
                // Remove the processed attribute.
                workStep.remove(workStep.attribute("retrieve"));
            }
            // Return success.
            return 0;
        }
        // Return success.
        return 0;
    }
    /**
     * <p>Retrieves the vip points for each processor error below the given element.</p>
     * 
     * @param workStep The element holding the processor errors.
     * @param trace    The trace flag.
     * 
     * @throws awdError On error.
     */
    private void getVIPoints(Element workStep, TraceFlag trace) throws awdError {
        // Get the error elements
        List errorList = workStep.selectNodes(PROCESSORERROR_XPATH);
        if (errorList.size() > 0) {
            //For each of the error  elements attempt to retrieve the vip points
            ListIterator elementsToProcess = errorList.listIterator();
            while (elementsToProcess.hasNext()) {
                // Each processorError element is wrapped directly, so the view output is written
                // into the element that will be moved.
                wbDataset elementToProcess = new wbDataset((Element) elementsToProcess.next());
                // View VIP points
                ViewHelpers.sendView(GET_VIP_POINT_VIEW_NAME, connection, elementToProcess, elementToProcess, getTaskName(), trace);
                // Get rid of some junk elements
                elementToProcess.removeChild(stdFields.ViewComplete.getName());
                elementToProcess.removeChild(stdFields.LongProcessCode.getName());
                elementToProcess.removeChild(stdFields.ContinueFlag.getName());
                elementToProcess.removeChild(stdFields.CountryCode.getName());
            }
            // Return success.
            return;
        }
        // Return success.
        return;
    }
    /**
     * <p>Retrieve error codes for the specified business area, worktype and status, repeating the view until it
     * reports completion.</p>
     * 
     * @param businessArea The business area.
     * @param workType     The work type.
     * @param status       The status.
     * @param trace        The trace flag.
     * 
     * @return The request element holding the view results.
     * 
     * @throws awdError On error.
     */
    private Element getErrorCodes(String businessArea, String workType, String status, TraceFlag trace) throws awdError {
        // A fresh request dataset is built for each workStep, so continuation state never carries
        // over between workSteps.
        wbDataset requestDataset = new wbDataset("request");
        requestDataset.newChild(stdFields.BusinessArea.getName(), businessArea);
        requestDataset.newChild(stdFields.WorkType.getName(), workType);
        requestDataset.newChild(stdFields.Status.getName(), status);
        do {
            // View Quality Errors
            ViewHelpers.sendView(GET_ERROR_CODES_VIEW_NAME, connection, requestDataset, requestDataset, getTaskName(), trace);
            // Continue is set after every pass, and the loop repeats only while ViewComplete is
            // exactly "N"; a missing field would throw.
            stdFields.ContinueFlag.set(requestDataset, "Y");
        } while (stdFields.ViewComplete.get(requestDataset).equals("N"));
        // Return the resulting dataset
        return requestDataset.getElement();
    }
    /**
     * <p>Retrieve the name attribute of the nearest ancestor element with the given name.  If there is no such
     * ancestor, the function will return null.</p>
     * 
     * @param source     The element to start from.
     * @param parentName The element name of the ancestor.
     * 
     * @return The name attribute value, or null.
     */
    private String getParentNameAttribute(Element source, String parentName) {
        // Initialize the result
        String returnString = null;
        // Get the parent element
        Element tempParent = source.getParent();
        if (tempParent != null) {
            // Check if the element is the one required
            if (tempParent.getName().equals(parentName)) {
                returnString = tempParent.attributeValue("name");
            } else {
                // Recurse
                returnString = getParentNameAttribute(source.getParent(), parentName);
            }
        }
        // Return the result
        return returnString;
    }
}
