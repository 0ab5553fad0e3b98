package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.tcTaskBase;
import com.milavik.awd.util.FileHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

/**
 * Tutorial Client task to post-process the image type
 *  check and prepares for the next screen.
 */
public class tcGetImageTypePost extends tcTaskBase
{
  /**
   *  Performs the post-processing after the image type check request and returns a return code of zero if successful.
   *
   * @param xData      The data required for this task
   * @param xFlag      The trace flag to use
   *
   * @return int       The exit code > 0 to indicate a undesirable event.
   *                              < 0 to indicate an exceptional event.
   */
  public int execute(wbDataset xData, TraceFlag xFlag) throws awdError
  {
    String format = xData.getDatasetByName("AWD").get("format");
    Integer pages = new Integer(xData.getDatasetByName("AWD").get("pages"));
    String filename = xData.getDatasetByName("AWD").get("fileName");

    if (format.equalsIgnoreCase("text"))
    {
      setNextScreen(xData, "tcDisplayText");
      // Copy the text from the file found in the xml element "fileName".
      // This is done only for the "text" format.
      try
      {
        xData.set("sourceText", FileHelpers.loadFile(filename));
      }
      catch(Exception e)
      {
        log.log(e, "Retrieveing text source : "+filename);
        xData.set("sourceText", "Unable to retrieve source.");
      }
    }
    else
    {
      setNextScreen(xData, "tcDisplayImage");
      // also show displayImage. Pass the pageCount to display.(scale and rotation are assumed to be normal)
      xData.set("pageCount", pages.toString());
    }
    return 0;
  }

}
