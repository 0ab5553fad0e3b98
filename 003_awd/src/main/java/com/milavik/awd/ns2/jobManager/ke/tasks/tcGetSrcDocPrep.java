package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.tcTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

/**
 * Tutorial Client task to request a rendered image or
 * text to display to the user interface.<br>
 */
public class tcGetSrcDocPrep extends tcTaskBase
{
  /**
   * Performs a server call to get the source document and returns a return code of zero if successful.
   *
   *
   * @param xData      The data required for this task
   * @param xFlag      The trace flag to use.
   *
   * @return int       The exit code > 0 to indicate a undesirable event.
   *                              < 0 to indicate an exceptional event.
   */
  public int execute(wbDataset xData, TraceFlag xFlag) throws awdError
  {
    wbDataset awdnode = setupAWDNode(xData, false); // copy from your top node

    // lob interface defaults to base64 encondeing but this sample expects binary encoding hence add it specifically
    awdnode.addChild(xData.removeChild(stdFields.Encoding.getName()));
    awdnode.addChild(xData.removeChild(stdFields.Password.getName()));

    wbDataset source = awdnode.newChild("source");
    wbDataset file = source.newChild("collection").newChild("collectionVersion").newChild("file");
    // tell the engine to return the source image.
    file.setAttribute("retrieve", "Y");
    // Move up all of the file elements that can be passed in from the ui.
    file.addChild(xData.removeChild(stdFields.URL.getName()));
    file.addChild(xData.removeChild("format"));
    file.addChild(xData.removeChild("scale"));
    file.addChild(xData.removeChild("rotation"));
    file.addChild(xData.removeChild("fileIndexMarker"));


    return 0;
  }

}
