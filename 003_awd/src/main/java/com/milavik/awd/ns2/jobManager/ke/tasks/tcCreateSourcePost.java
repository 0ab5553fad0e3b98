package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.tcTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;

/**
 * Tutorial Client task performed after creating a source document.
 */
public class tcCreateSourcePost extends tcTaskBase
{
  /**
   * Stores information related to the source document
   * and the next screen to be displayed.
   * 
   * @param xData       The data whiteboard used for this
   *                    request.
   * @param xFlag       The logger to use to trace
   *                    activity.
   * 
   * @return An exit code greater than zero for a normal
   *         error, or zero on success.
   * 
   * @throws awdError   An exceptional error occured.
   */
  
  public int execute(wbDataset xData, TraceFlag xFlag)
                                                      throws awdError
  {
    setNextScreen(xData, "tcSourceCreated");
    
    ArrayList sources = xData.datasetsByName("source", null, true);
    if (sources.size() > 0)
    {
      stdFields.FileName.set(xData, stdFields.FileName.get((wbDataset)sources.get(0)));
      stdFields.ObjectKey.set(xData, stdFields.ObjectKey.get((wbDataset)sources.get(0)));
    }
    return 0;
  }


}
