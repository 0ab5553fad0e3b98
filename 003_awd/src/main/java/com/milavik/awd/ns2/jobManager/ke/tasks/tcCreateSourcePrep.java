package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.tcTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

/**
 *  Tutorial Client task to Prepare data for the createSource request.
 */
public class tcCreateSourcePrep extends tcTaskBase
{

  /**
   * Performs a server call to create the source.
   *
   * @param xData      The data required for this task
   * @param xFlag      The active flag
   *
   * @return int       The exit code > 0 to indicate a undesirable event.
   *                              < 0 to indicate an exceptional event.
   */
  public int execute(wbDataset xData, TraceFlag xFlag) throws awdError
  {
    wbDataset awdnode = setupAWDNode(xData, false);

    wbDataset source = awdnode.newChild("source");
    source.setAttribute("create", "Y");
    // All the information should be on the xData so call copy below
    source.copyData(xData);
    String flag = source.getChildText("SourceFlag");
    if (flag != null && flag.equalsIgnoreCase("upload"))
    {
      // Move the uploaded image onto the source and drop the 'text' child.
      source.addChild(xData.removeChild(stdFields.Image.getName()));
      source.removeChild("text");
    }

    return 0;
  }

}
