package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.tcTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

/**
 *  Tutorial Client taks to Prepare data for the image type check request.
 */
public class tcGetImageTypePrep extends tcTaskBase
{

  /**
   * Copies the request data onto the AWD node and returns a return code of zero if successful.
   *
   * @param xData      The data required for this task
   * @param xFlag      The trace flag to use
   *
   * @return int       The exit code > 0 to indicate a undesirable event.
   *                              < 0 to indicate an exceptional event.
   */
  public int execute(wbDataset xData, TraceFlag xFlag) throws awdError
  {
    wbDataset awdnode = setupAWDNode(xData, false);
    awdnode.copyData(xData);
    return 0;
  }

}
