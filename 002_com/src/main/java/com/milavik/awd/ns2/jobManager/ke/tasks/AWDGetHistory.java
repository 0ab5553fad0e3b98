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
import com.milavik.awd.view.views.ViewACBL0002;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * <p>Retrieve and parse history.</p>
 * 
 */
public class AWDGetHistory extends awdTaskBase {

    // boolean to track if any view was looped
    private boolean continuationWasUsed = false;
    
    /** {@inheritDoc}
     * @throws awdError 
     */
    @Override protected int awdExecute(wbDataset data, TraceFlag trace) throws awdError {
        String nn;
        ArrayList nodes = data.datasetsWithAttribute("retrieve", null, true);
        ListIterator<wbDataset> iter = nodes.listIterator();
        wbDataset item;

        while (iter.hasNext()) {
            // Reset for each history node so the later parse step only de-duplicates when this
            // node's own view needed a continuation.
            continuationWasUsed = false;
            item = iter.next();
            nn = item.getNodeName();
            // Only "history" nodes are processed; other datasets carrying a retrieve attribute are
            // left untouched for other tasks.
            if (!nn.equalsIgnoreCase("history")) { continue; }

            try {
                wbDataset key = item.getParent();
                // The object key is read from the parent, so a history node without a parent
                // cannot be resolved.
                if (key == null) { throw new awdError(NOPARENTNODE); }
                String objKey = awdHelpers.extractObjectKey(key);
                if (StringHelpers.isBlank(objKey)) { throw new awdError(NOOBJECTKEY); }
                // Process the view loop
                do {
                    // The same key dataset is both request and response, so each pass appends its
                    // results and status fields onto it.
                    ViewHelpers.sendView("ViewACBL0002", connection, key, key, getTaskName(), trace);
                    if (!StringHelpers.isTrue(stdFields.ViewComplete.get(key))) {
                        // Setting the continue flag asks the next send to resume where the
                        // previous one stopped; the loop only ends once ViewComplete reads true.
                        stdFields.ContinueFlag.set(key, "Y");
                        continuationWasUsed = true;
                    }
                } while (!StringHelpers.isTrue(stdFields.ViewComplete.get(key)));
                // Clean up all the inserted error/completion tracking fields
                stdFields.ViewComplete.remove(key);
                // These fields are removed so the next history node, or a later task, does not see
                // stale continuation state.
                stdFields.ContinueFlag.remove(key);
                stdFields.ContinueData.remove(key);
            } catch (awdError err) {
                item.addError(err, getTaskName());
                // The first failure ends the task, so any remaining history nodes keep their
                // retrieve attribute and are left unparsed.
                return -1;
            }

            // The retrieve attribute is removed only after a successful view, so a failed node can
            // be retried.
            item.removeAttribute("retrieve");
            parseHistoryRecords(item, trace);
        }
        return 0;
    }

    /**
     * <p>parse out the individual records.</p>
     * <p>The logic here is sticky and takes some studied reading. BUT, here is the outline.</p>
     * <p>Loop through all the history records.</p>
     * <ul>
     * <li> If the history line is a MC or SC, just append it, followed by a newline, to the earlier line. This is
     *      how MH and SH history types are processed as multiple lines.</li>
     * <li> If we are not a MC or SC and there is something in the "hold over" space (buf != null) the then store it.  This is
     *      mostly tracking.  Each time we are not a SC or a MC we should be processing a new record and need to store
     *      the extra line in hand.</li>
     * <li> If we are a MH or SH then capture the hold area so we can SCs and MCs to it.</li>
     * <li> If we are a BH then store that separately and on an EH recreate all the previous HL rows with it.</li>
     * <li> Anything else is a non-multi-line data element so just parse it accordingly.</li>
     * </ul>
     *
     * <p>Once done we store the last MH or SH in hand.  Getting this 100% right and processing the buffer up is important.

     * @param ref       The ptr.
     * @param trace     The trace flag.
     *
     * @throws awdError On error.
     */
    // TODO Refactor this method to get this value sub 10.
    @SuppressWarnings({"MethodWithMoreThanThreeNegations", "OverlyComplexMethod", "OverlongMethod"})
    protected void parseHistoryRecords(wbDataset ref, TraceFlag trace) throws awdError {
        // Continuation passes can return the same manual comment more than once, so duplicates are
        // removed before parsing.
        if (continuationWasUsed) {
            // Remove duplicate manual comments
            ArrayList mcDataset = ref.datasetsByName("MC", null, false);
            ListIterator iter = mcDataset.listIterator();
            while (iter.hasNext()) {
                wbDataset manualComment = (wbDataset) iter.next();
                String mcDate = stdFields.CommentDateTime.get(manualComment);
                String mcSequence = stdFields.SequenceNumber.get(manualComment);
                // Comment time plus sequence number identifies one comment; for example, time "X"
                // and sequence "3" give the ID "X3".
                String mcKey = mcDate + mcSequence;
                wbDataset ds = ref.getDatasetByID(mcKey);
                // The first comment seen with a key claims it as its ID, and any later MC with the
                // same key is dropped.
                if (null == ds || !ds.getNodeName().equals("MC")) {
                    manualComment.setID(mcKey);
                } else {
                    ref.removeDataset(manualComment);
                    if (trace.isOn(TraceFlag.DEBUG)) {
                        log.debug("AWDGetHistory::parseHistoryRecords - "
                            + "Found a duplicate manual comment, Original is:\n*****\n " + ds.toString() +
                            "\n*****\nDuplicate is:\n*****\n"+ manualComment.toString() +
                            "\n*****\nRemoving the Duplicate.");
                    }
                }
            }
        }

        try {
            ListIterator iter = ref.iterateDatasets();
            String data;
            wbDataset item;
            String name;
            StringBuffer buf = null;
            wbDataset keep = null;
            String header = "";
            ArrayList list = new ArrayList();
            ViewACBL0002 view = new ViewACBL0002();
            wbDataset beginDateTimeStamp = null;
            wbDataset endDateTimeStamp = null;

            while (iter.hasNext()) {
                item = (wbDataset) iter.next();
                name = item.getNodeName();
                data = stdFields.HistoryData.get(item);
                // Raw data and sequence are removed from every node up front, so a re-run treats
                // the node as already parsed.
                stdFields.HistoryData.remove(item);
                stdFields.SequenceNumber.remove(item);
                if (name.equals("MC") || name.equals("SC")) {
                    // This relies on an MH or SH having come before; an MC or SC with no open
                    // header leaves buf null, and the resulting exception surfaces as internal
                    // error 138.
                    buf.append(data).append("\n");
                    ref.removeChild(item);
                    continue;
                }
                // A new non-comment row closes any open header, so its gathered lines are written
                // before keep is replaced.
                if (buf != null) {
                    stdFields.CommentText.set(keep, buf.toString());
                    keep =null;
                    buf = null;
                }
                if (name.equals("MH") || name.equals("SH")) {
                    keep = item;
                    buf = new StringBuffer(1024);
                    view.parseDS(data, 0, item, ViewACBL0002.headerComponents, trace);
                    if (name.equals("MH")) {
                        // The record type records which kind of continuation lines belong to this
                        // header before the node is renamed.
                        stdFields.CommentRecordType.set(keep, "MC");
                        keep.changeNodeName("manualComment");
                    } else {
                        stdFields.CommentRecordType.set(keep, "SC");
                        keep.changeNodeName("systemComment");
                    }
                } else if (name.equals("BH")) {
                    header = data;
                    ref.removeChild(item);
                    list.clear();
                    // The begin timestamp is detached from the BH row so it can later be moved
                    // onto each HL line.
                    beginDateTimeStamp = item.removeChild(stdFields.CommentDateTime.getName());
                } else if (name.equals("HL")) {
                    view.parseDS(data, 0, item, ViewACBL0002.hlComponents, trace);
                    item.changeNodeName("line");
                    list.add(item);
                } else if (name.equals("EH")) {
                    int nLines = list.size();
                    endDateTimeStamp = item.removeChild(stdFields.CommentDateTime.getName());
                    for (int i=0; i<nLines; i++) {
                        wbDataset line = (wbDataset) list.get(i);
                        // Each HL line gets the BH header fields and the EH fields applied, so
                        // every line carries the full context.
                        view.parseDS(header, 0, line, ViewACBL0002.headerComponents, trace);
                        view.parseDS(data, 0, line, ViewACBL0002.ehComponents, trace);
                        beginDateTimeStamp.changeNodeName(stdFields.beginDateTime.getName());
                        // The same begin and end nodes are added to every line; with several
                        // lines, this depends on how addChild treats a node that already has a
                        // parent.
                        line.addChild(beginDateTimeStamp);
                        endDateTimeStamp.changeNodeName(stdFields.endDateTime.getName());
                        line.addChild(endDateTimeStamp);
                    }
                    // The timestamps are cleared so the next BH/EH group cannot reuse them.
                    endDateTimeStamp = null;
                    beginDateTimeStamp = null;
                    ref.removeChild(item);
                } else if (name.equals("OH")) {
                    view.parseDS(data, 0, item, ViewACBL0002.headerComponents, trace);
                    item.changeNodeName("objectHeader");
                } else if (name.equals("FH")) {
                    view.parseDS(data, 0, item, ViewACBL0002.headerComponents, trace);
                    item.changeNodeName("folderHeader");
                } else if (name.equals("manualComment") || name.equals("line")
                    || name.equals("systemComment") || name.equals("objectHeader")
                    || name.equals("folderHeader")) {
                    // Already parsed nodes are left as they are
                    ;
                } else {
                    log.debug("Unknown history line : (" + name + ")");
                    ref.removeChild(item);
                }
            }
            // The last MH or SH has no following row to close it, so its text is stored here.
            if (buf != null) { stdFields.CommentText.set(keep,buf.toString()); }
            
            // Process out duplicate lines
            if (continuationWasUsed) {
                // Process out duplicate lines
                removeDuplicateLines(ref, trace);
            }
        } catch (Exception e) {
            log.log(e, "AWDGetHistory::parseHistoryRecords");
            // Any failure, including a null dereference from malformed sequences, becomes internal
            // error 138.
            throw awdError.internalError(138);
        }
    }
    
    /**
     * Method to remove duplicate history lines which can occur when view continuations are involved.
     * 
     * @param history The history node of the whiteboard.
     * @param trace   The trace flag.
     */
    private void removeDuplicateLines(wbDataset history, TraceFlag trace) {
        // Get the history lines
        ArrayList lines = history.childrenByName("line", null, false);
        ListIterator iter = lines.listIterator();
        
        // An empty list skips everything; with only one line there is nothing to compare it with.
        if (iter.hasNext()) {
            // Read the first dataset
            // Place the comment time and setup to hold the current position
            wbDataset initialDataset = (wbDataset) iter.next();
            
            while (iter.hasNext()) {
                // Read the second dataset
                wbDataset secondDataset = (wbDataset) iter.next();
                // Place the comment time
                String initialCommentTime = initialDataset.getChildText(stdFields.CommentDateTime.getName());
                String secondCommentTime = secondDataset.getChildText(stdFields.CommentDateTime.getName());
            
                // Only adjacent lines are compared, and the earlier one is dropped, leaving the
                // later, complete copy. For example, for times A, A, B the first A is removed.
                if (initialCommentTime.equalsIgnoreCase(secondCommentTime)) {
                    if (trace.isOn(TraceFlag.DEBUG)) {
                        String xmlString = initialDataset.xmlDoc(true);
                        String xmlString2 = secondDataset.xmlDoc(true);
                        log.debug("AWDGetHistory::removeDuplicateLines - "
                            + "Found a duplicate history line, incomplete is:\n*****\n " + xmlString +
                                "\n*****\nComplete is:\n*****\n"+ xmlString2 +
                                "\n*****\nRemoving the incomplete record.");
                    }
                    // Remove the duplicate line
                    history.removeChild(initialDataset);
                }
                // The comparison moves on from the kept line, so a run of three equal times leaves
                // only the last one.
                initialDataset = secondDataset;
                secondDataset = null;
            }
        }
    }
}
