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
public class tcCreateWS_CSPrep extends tcTaskBase
{
  /**
   * Prepares a createWorkstep request and returns a return code of zero if successful.
   * This request will pass down the information required for EnterpriseView.
   *
   * @param xData      The data required for this task
   * @param xFlag      The trace flag to use
   *
   * @return int       The exit code > 0 to indicate a undesirable event.
   *                              < 0 to indicate an exceptional event.
   */
  public int execute(wbDataset xData, TraceFlag xFlag) throws awdError
  {
    wbDataset awdnode = setupAWDNode(xData, true);

    wbDataset transaction = awdnode.newChild("transaction");
    transaction.setAttribute("create", "Y");
    transaction.copyData(xData); // copy source creation information

    wbDataset source = transaction.newChild("source");
    source.setAttribute("relate", "Y");
    source.setAttribute("create", "Y");
    // This call to copyData is to copy the information
    // required for the source document creation as a work step's source document
    // is always an image.
    source.copyData(awdnode);

    wbDataset file = source.newChild("collection").newChild("collectionVersion").newChild("file");
    file.addChild(source.removeChild(stdFields.FileFormat.getName()));
    file.addChild(source.removeChild(stdFields.Sequence.getName()));
    file.addChild(source.removeChild(stdFields.FileIndexCount.getName()));

    	//for enterpriseview, the source for the work step to be created
		//must be an image. Therefore, the XML passed from the
		//Tutorial Client to the server must have an image attached
		//to it.
    String flag = xData.getChildText("SourceFlag");
    if (flag != null && flag.equalsIgnoreCase("upload"))
    {
      wbDataset image = file.newChild(stdFields.Image.getName());

      wbDataset data = xData.removeChild(stdFields.Image.getName());
      image.newChild(stdFields.Encoding.getName(), data.getAttribute(stdFields.Encoding.getName()));
      image.newChild("data", data.getText());

      source.removeChild("text");
    }
    else
    {
      file.addChild(source.removeChild("text"));
    }

    return 0;
  }

}
