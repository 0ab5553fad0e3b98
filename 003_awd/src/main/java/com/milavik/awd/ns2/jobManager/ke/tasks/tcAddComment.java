package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.HistoryHelpers;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.hostManager.iConnection;
import com.milavik.awd.ns2.jobManager.ke.tcTaskBase;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

/**
 *  Tutorial Client task to add a comment.
 */
public class tcAddComment extends tcTaskBase
{
  /**
   * Adds a comment and returns a return code of zero if successful.
   *
   * @param xData      The data required for this task
   * @param xFlag      The trace flag to use
   *
   * @return int       The exit code > 0 to indicate a undesirable event.
   *                              < 0 to indicate an exceptional event.
   */
  public int execute(wbDataset xData, TraceFlag xFlag) throws awdError
  {
    String commentValue = stdFields.CommentText.get(xData);
    if (StringHelpers.isBlank(commentValue))
    {
      // Nothing to do since there is no comment on the whiteboard
      return 0;
    }

    String objKey = stdFields.ObjectKey.assertRequired(xData);
    
    String hostName = stdFields.HostName.get(xData);
    String userId = stdFields.UserID.get(xData);

    iConnection conn = Core.comms.getConnection(hostName, userId);

    if (com.milavik.awd.util.StringHelpers.isBlank(userId))
      userId = conn.getUser();

    HistoryHelpers.addComment(conn, objKey, userId, commentValue, xFlag);

    return 0;
  }


}
