package com.milavik.awd.ns2.jobManager.ke;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.util.whiteboard.wbDataset;

/**
 *  Tutorial Client Task Base class
 */
public abstract class tcTaskBase extends keTaskBase
{
  /** Tag that contains the name of the HTML template for the next tutorial screen */
  public static final String tagHTML = "HTML";
    /** Template Parameter Name representing the next screen to go to */
  public static final String paramNextScr = "nextScreen";


  /** Sets the HTML tag to the configured next screen, or to the given default. */
  protected void setNextScreen(wbDataset xData, String defaultScreen)
  {
    String nextScr = getParameter(paramNextScr);
    if (com.milavik.awd.util.StringHelpers.isBlank(nextScr))
      nextScr = defaultScreen;

    xData.set(tagHTML, nextScr);
  }


  /** Sets up the AWD node. */
  protected wbDataset setupAWDNode(wbDataset xData, boolean copyAllNodes)
  {
    wbDataset awdNode = xData.getDatasetByName("AWD");
    if (awdNode == null)
      awdNode = xData.newDataset("AWD");

    if (copyAllNodes)
    {
      awdNode.copyData(xData);
    }
    else
    {
      stdFields.UserID.copy(xData, awdNode);
      stdFields.HostName.copy(xData, awdNode);
    }
    return awdNode;
  }


}
