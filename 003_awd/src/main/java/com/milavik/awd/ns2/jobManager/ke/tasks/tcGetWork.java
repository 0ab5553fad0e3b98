package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.WorkHelpers;
import com.milavik.awd.ns2.hostManager.awdServer.awdHost;
import com.milavik.awd.ns2.hostManager.iConnection;
import com.milavik.awd.ns2.jobManager.ke.tcTaskBase;
import com.milavik.awd.ns2.lobHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;

/**
 * Tutorial Client task to request that a user's
 * worktodo list be retrieved.<br>
 *
 */
public class tcGetWork extends tcTaskBase
{
  /**
   * The task used by the job manager to create the same name
   * for the log file.
   *
   * @return String The name to use.
   */
  public String getTaskName()
  {
    return "tcGetWork";
  }



  /**
   * Performs the getWork and returns a return code of zero if successful.
   *
   * @param xData      The data required for this task
   * @param xFlag      The trace flag to use
   *
   * @return int       The exit code > 0 to indicate a undesirable event.
   *                              < 0 to indicate an exceptional event.
   */
  public int execute(wbDataset xData, TraceFlag xFlag) throws awdError
  {
    // Get a reference to the GETWORK repeat node.
    wbDataset getWork = xData.getDatasetByName("AWD").getDatasetByName("REPEAT_GETWORK");
    String hostName = com.milavik.awd.dataDictionary.stdFields.HostName.get(xData);
    String userid   = com.milavik.awd.dataDictionary.stdFields.UserID.get(xData);
    iConnection conn = Core.comms.getConnection(hostName, userid);

    awdHost host = (awdHost) Core.comms.getHost(hostName);

    // The next two lines are used to ensure the method's workdone query is correct in the event
    // that a bad or null AWD_USER_ID was passed from the user interface or the value was empty.
    if (com.milavik.awd.util.StringHelpers.isBlank(userid))
      userid = conn.getUser();

    // At this point getWork now contains the actual method's workdone query to process.
    stdFields.UserID.set(getWork, userid);
    // initiate the work done query to the server and examine the results contained within the
    // internal whiteboard that the server returns to the client.
    WorkHelpers.getWork(getWork, conn, xFlag);

    // This section is responsible for finding all of the objects contained within the workdone_list
    // returned to the client.  Once these objects are found more information is added to the whiteboard
    // via the lobHelpers.parseIndexFields() method most notably the fields that were requested for these
    // objects that should now be located within the xml structure.
    ArrayList list = new ArrayList(100);
    xData.datasetsByName("case", list, true);
    xData.datasetsByName("transaction", list, true);
    xData.datasetsByName("folder", list, true);
    xData.datasetsByName("source", list, true);
    int listCount = list.size();
    for (int item=0; item < listCount; item++)
    {
      wbDataset rawGroup = (wbDataset)list.get(item);

      wbDataset objData = lobHelpers.getGroup(rawGroup, true);
      // Include more data on this request.
      objData.setAttribute("retrieve", "y");
      // This call will add the field information back into the tree structure.
      lobHelpers.parseIndexFields(rawGroup, host, true);
    }

    return 0;
  }


}
