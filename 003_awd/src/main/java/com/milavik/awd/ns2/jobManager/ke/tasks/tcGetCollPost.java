package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.tcTaskBase;
import com.milavik.awd.util.ArrayListPool;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * Tutorial Client task to post-process a get collection
 * request.
 */
public class tcGetCollPost extends tcTaskBase
{
  /**
   *  Moves the retrieved collection up to the root and returns a return code of zero if successful.
   *
   * @param xData      The data required for this task
   * @param xFlag      The trace flag to use
   *
   * @return int       The exit code > 0 to indicate a undesirable event.
   *                              < 0 to indicate an exceptional event.
   */
  public int execute(wbDataset xData, TraceFlag xFlag) throws awdError
  {
    setNextScreen(xData, "tcDisplayCollection");
    /* Move all of the relevant information up to the root node so that
       it can be posted to the UI.
    */
    wbDataset awdNode = xData.childByName("AWD");
    wbDataset source = awdNode.childByName("source");
    wbDataset collection = source.childByName("collection");
    wbDataset collectionVersion = collection.childByName("collectionVersion");
    // Pull all of the file information that we would like to display up to the root.
    ArrayList list = ArrayListPool.newArrayList();
    collectionVersion.childrenByName("file", list, false);
    ListIterator iter = list.listIterator();
    while (iter.hasNext())
    {
      wbDataset file = (wbDataset)iter.next();
      file.newChild(stdFields.FileName.getName(), file.getAttribute("id"));
    }
    ArrayListPool.free(list);

    awdNode.childByName("source").childByName("collection").removeChild(collectionVersion);
    // Now that all of the data on the whiteboard has been exhausted, change the node name
    // to a repeat node.
    collectionVersion.changeNodeName("REPEAT_COLLECTION");
    xData.addChild(collectionVersion);
    return 0;
  }

}
