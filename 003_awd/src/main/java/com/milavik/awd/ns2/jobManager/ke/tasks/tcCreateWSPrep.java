package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.tcTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

/**
 * Tutorial Client task to Prepare the work step information
 * for the server call.
 */
public class tcCreateWSPrep extends tcTaskBase
{
  /**
   * Prepares a createWorkstep request and returns a return code of zero if successful.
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

    wbDataset transaction = awdnode.newChild("transaction");
    transaction.setAttribute("create", "Y");
    transaction.copyData(xData); // copy source creation information

    wbDataset source = transaction.newChild("source");
    source.setAttribute("create", "Y");
    source.setAttribute("relate", "Y");
    // for this solution, the source for the work step to be created
    // must be an image. Therefore, the XML passed from the
    // Tutorial Client to the server must have an image attached
    // to it, if the specific customer
    // used by the sample server program does not have a source already created
    // for this work step.
    String flag = transaction.getChildText("SourceFlag");
    boolean upload = flag != null && flag.equalsIgnoreCase("upload");
    if (upload)
    {
      // Move the uploaded image onto the source.
      source.addChild(xData.removeChild(stdFields.Image.getName()));
    }
    // The following call is to copy the minimal information required to create
    // the source document (if one is not already created for the work step object being
    // created).
    source.copyData(xData);
    if (upload)
    {
      // An uploaded image replaces the 'text' child on the source.
      source.removeChild("text");
    }
    return 0;
  }

}
