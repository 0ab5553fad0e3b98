/*
 * Logs the task's user off the host, then drops the comms connection for that host and user. A
 * persistent connection is shared, so in that case the task only adds a warning and returns 0. The
 * connection is dropped only after ViewACBL0036 returns without throwing.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.ViewHelpers;
import com.milavik.awd.ns2.jobManager.ke.awdTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

public class AWDLogoff extends awdTaskBase
{
   protected int awdExecute(wbDataset tree, TraceFlag trace) throws awdError
   {
      if (connection.isPersistent())
      {
         tree.addWarning("PERSISTENT_CONNECTION", "Cannot perform Logoff, this user id is being shared.", getTaskName());
         return 0;
      }

      stdFields.UserID.set(tree, userID);
      stdFields.UserID.assertRequired(tree);

      ViewHelpers.sendView("ViewACBL0036", connection, tree, tree, getTaskName(), trace);
      Core.comms.dropConnection(hostName, userID);
      return 0;
   }
}
