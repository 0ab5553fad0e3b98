package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.tcTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

/**
 *  Tutorial Client taks to Prepare data for the getCollection request.
 */
public class tcGetCollPrep extends tcTaskBase
{

  /**
   * Performs a server call to get the collection.
   *
   * @param xData      The data required for this task
   * @param xFlag      The trace flag to use
   *
   * @return int       The exit code > 0 to indicate a undesirable event.
   *                              < 0 to indicate an exceptional event.
   */
  public int execute(wbDataset xData, TraceFlag xFlag) throws awdError
  {
    stdFields.FileName.assertRequired(xData);

    wbDataset awdnode = setupAWDNode(xData, false);
    awdnode.addChild(xData.removeChild(stdFields.Password.getName()));

    wbDataset source =  awdnode.newChild("source");
    source.setAttribute("retrieveCollection", "Y");
    source.addChild(xData.removeChild(stdFields.FileName.getName()));
    return 0;
  }

}
