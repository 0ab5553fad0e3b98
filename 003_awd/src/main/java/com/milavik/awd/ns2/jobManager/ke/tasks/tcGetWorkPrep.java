package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.tcTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

/**
 *  Tutorial Client taks to Prepare data for the getWork request.
 */
public class tcGetWorkPrep extends tcTaskBase
{
  /**
   * Adds information required by the getWork request on the input whiteboard.
   *
   * @param xData      The data required for this task
   * @param xFlag      The trace flag to use
   *
   * @return int       The exit code > 0 to indicate a undesirable event.
   *                              < 0 to indicate an exceptional event.
   */
  public int execute(wbDataset xData, TraceFlag xFlag) throws awdError
  {
    // Add the AWD node to the xData whiteboard.
      setupAWDNode(xData, false);
    return 0;
  }
}
