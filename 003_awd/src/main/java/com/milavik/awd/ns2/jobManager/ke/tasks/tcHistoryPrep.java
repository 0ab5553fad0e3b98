package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.awdHelpers;
import com.milavik.awd.ns2.jobManager.ke.tcTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

/**
 * Tutorial Client task to prepare for the get history request.<br>
 */
public class tcHistoryPrep extends tcTaskBase
{
  /**
   * Prepares a getHistory request and returns a return code of zero if successful.
   *
   * @param xData      The data required for this task
   * @param xFlag      The trace flag to use.
   *
   * @return int       The exit code > 0 to indicate a undesirable event.
   *                              < 0 to indicate an exceptional event.
   */
  public int execute(wbDataset xData, TraceFlag xFlag) throws awdError
  {
    String objKey = stdFields.ObjectKey.assertRequired(xData);

    // Add the AWD Node to the xData, copying in the UserId and HostName from
    // xData to the AWD dataset object
    wbDataset child = setupAWDNode(xData, false);

	// set objKey attribute such that this request is within the scope of the given item
	child = awdHelpers.createItemNode(objKey, child);

	// For this task the history child is what we would like to retrieve
	wbDataset histNode = child.newDataset("history");
	// setting retrieve atrribute to instruct the handler to retrieve this
	histNode.setAttribute("retrieve", "Y");

    return 0;
  }


}
