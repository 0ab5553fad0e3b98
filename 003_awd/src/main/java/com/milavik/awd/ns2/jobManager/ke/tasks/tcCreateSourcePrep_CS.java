package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.tcTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

/**
 *  Tutorial Client task to Prepare data for the createSource request.
 */
public class tcCreateSourcePrep_CS extends tcTaskBase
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
    wbDataset awdNode = setupAWDNode(xData, true);

    wbDataset source = awdNode.newChild("source");
    source.setAttribute("create", "Y");
    // All the information should be on the xData so call copy below
    source.copyData(awdNode);

    wbDataset file = source.newChild("collection").newChild("collectionVersion").newChild("file");
    file.addChild(source.removeChild(stdFields.FileFormat.getName()));
    file.addChild(source.removeChild(stdFields.Sequence.getName()));
    file.addChild(source.removeChild(stdFields.FileIndexCount.getName()));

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
