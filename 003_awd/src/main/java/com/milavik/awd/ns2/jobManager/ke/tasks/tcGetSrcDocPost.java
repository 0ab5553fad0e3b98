package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.tcTaskBase;
import com.milavik.awd.util.ArrayListPool;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;

/**
 * Tutorial Client task to post-process a get source request.
 */
public class tcGetSrcDocPost extends tcTaskBase
{
  /**
   * Performs post-processing for the get source request and returns a return code of zero if successful.
   * Here, we check the format of the source document. If the format is text, we pass in a separate xml element
   * to be used by the UI to post the text.(this is done since the text is a separate file). For all other format
   * (only tiff supported), we set up the pageCount and pageNumber for the imageviewer object to display the image.
   * 
   * @param xData      The data required for this task
   * @param xFlag      The trace flag to use
   *
   * @return int       The exit code > 0 to indicate a undesirable event.
   *                              < 0 to indicate an exceptional event.
   */
  public int execute(wbDataset xData, TraceFlag xFlag) throws awdError
  {
    // The solution gateway adds an element to the response of the getSource to transpose a parsed tif linked list.
    // Here we pull it out.
    ArrayList list = ArrayListPool.newArrayList();
    xData.childrenByName("file", list, true);
    wbDataset file = (wbDataset)list.get(0);
    wbDataset image = null;
    ArrayListPool.free(list);
    wbDataset text = file.childByName("text");
    if (text != null)
    {
        // in this example, the first option(format=text) has been selected.
        String sourceText = text.getText();
        setNextScreen(xData, "tcDisplayText");
        try
        {
          xData.newChild("sourceText", sourceText);
        }
        catch(Exception e)
        {
          xData.newChild("sourceText", "Unable to retrieve source.");
        }
    }
    else
    {
      // For all image types. The whiteboard xml response's getImage is parsed to result in the display of the scrolled
      // image. The NS Basic Plus (and EnterpriseView) does not return these elements so we have to add them.
      // First change the name of the element to represent an imagine xml element that ns basic uses.
      wbDataset pageCount = file.removeChild(stdFields.NumberPages.getName());
      if (pageCount != null)
      	pageCount.changeNodeName("pageCount");
      else
      {
      	pageCount = new wbDataset("pageCount");
      	pageCount.setText("1");
    }
      file.addChild(pageCount);

      wbDataset pageNumber = file.removeChild("fileIndexMarker");
      if (pageNumber != null)
      	pageNumber.changeNodeName("pageNumber");
      else
      {
        pageNumber = new wbDataset("pageNumber");
        pageNumber.setText("1");
      }
      file.addChild(pageNumber);
      setNextScreen(xData, "tcDisplayImage");
    }

    // The calling App remove the file tag to make space for the part. so we need to remove it
    // and put the "file" back to the data.
    xData.removeChild("AWD");

    wbDataset errNode = file.childByName(Core.errorNode);
    if (errNode != null)
    {
      xData.addChild(file.removeChild(errNode));
    }

    // copy information returned in the connection layer
    xData.copyData(file);

    return 0;
  }

}
