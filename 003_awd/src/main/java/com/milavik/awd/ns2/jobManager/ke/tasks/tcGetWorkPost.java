package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.WorkHelpers;
import com.milavik.awd.ns2.jobManager.ke.tcTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

/**
 *  Tutorial Client taks to post-process the getWork request.
 */
public class tcGetWorkPost extends tcTaskBase
{

  /**
   * Processes the getWork query object contained within the xData whiteboard.
   *
   * @param xData      The data required for this task
   * @param xFlag      The trace flag to use
   *
   * @return int       The exit code > 0 to indicate a undesirable event.
   *                              < 0 to indicate an exceptional event.
   */
  public int execute(wbDataset xData, TraceFlag xFlag) throws awdError
  {
    setNextScreen(xData, "tcGetWork");
    // Return the AWD node and all of its children.
    wbDataset awdnode = xData.getDatasetByName("AWD");
    // Remove the relationship node so that the presentation constant AWD can be changed to REPEAT_GETWORK.
    WorkHelpers.removeRelationship(awdnode);
    // To use the presentation structure of the xha file, the node name is set to be REPEAT_GETWORK. This allows the
    // prepared xml with the getWork request to be directly merged to the xha structure, once the results of the server call
    // are filled in the tag.
    awdnode.changeNodeName("REPEAT_GETWORK");
    return 0;
  }

}
