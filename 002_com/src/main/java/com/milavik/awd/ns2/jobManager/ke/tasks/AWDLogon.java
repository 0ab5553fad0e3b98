/*
 * Logs the task's user on by sending ViewACBL0035 with the tree. The tree must hold a password and
 * receives the user ID set here. If the view throws, the connection for this host and user is
 * dropped before the error is rethrown, so a failed logon discards it.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.ViewHelpers;
import com.milavik.awd.ns2.jobManager.ke.awdTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

public class AWDLogon extends awdTaskBase
{

   protected int awdExecute(wbDataset tree, TraceFlag trace) throws awdError
   {

      stdFields.UserID.set(tree, userID);
      stdFields.UserID.assertRequired(tree);
      stdFields.Password.assertRequired(tree);

      try
      {
         ViewHelpers.sendView("ViewACBL0035", connection, tree, tree, getTaskName(), trace);
      }
      catch (awdError e)
      {
         Core.comms.dropConnection(hostName, userID);
         throw e;
      }

      return 0;
   }
}
