/*
 * Sends a lock request for every dataset that carries a lock attribute and records the outcome on
 * that dataset. Each item gets a fresh request holding its object key and action L. The request
 * goes through a view chosen by node name: ViewACBL0011 for source, ViewACBL0014 for folder and
 * ViewACBL0018 for anything else. On success, LockedBy is copied from the response and
 * evaluateLock decides whether the lock attribute is cleared. On failure, the error code decides
 * between treating the object as locked by this user and attaching an error.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.ViewHelpers;
import com.milavik.awd.ns2.awdHelpers;
import com.milavik.awd.ns2.jobManager.ke.awdTaskBase;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;

public class AWDLock extends awdTaskBase
{
   /**
    * Placeholders are the host error code, the object key and the user ID, in that order.
    */
   public static final awdMessageFormat OBJECTNOTLOCKED = new awdMessageFormat("OBJECTNOTLOCKED", "{0}: Object {1} was unable to be locked by {2}, processing of this object will stop.");
   public static final awdMessageFormat OBJECTLOCKED = new awdMessageFormat("OBJECTLOCKED", "Object {0} is already locked by another user {1}, processing of this object will stop.");
   public static final awdMessageFormat LOCKEDBYUSER = new awdMessageFormat("LOCKEDBYUSER", "Object {0} is already locked by the current user {1}, processing will continue.");

   protected int awdExecute(wbDataset objectTree, TraceFlag trace) throws awdError
   {
      ArrayList nodes = objectTree.datasetsWithAttribute("lock", null, true);

      int nItems = nodes.size();

      if (nItems == 0)
      {
         if (trace.isOn(TraceFlag.DEBUG))
            log.debug("AWDLock was requested with no nodes specified");
         return 0;
      }

      for (int i = 0; i < nItems; i++)
      {
         wbDataset request = new wbDataset();
         wbDataset item = (wbDataset) nodes.get(i);

         String key = awdHelpers.extractObjectKey(item);

         // Items without a key are skipped silently and keep their lock attribute.
         if (StringHelpers.isBlank(key))
            continue;

         stdFields.ObjectKey.set(request, key);
         stdFields.ObjectAction.set(request, "L");

         try
         {
            String type = item.getNodeName();
            if (type.equalsIgnoreCase("source"))
            {
               ViewHelpers.sendView("ViewACBL0011", connection, request, request, getTaskName(), trace);
            }
            else if (type.equalsIgnoreCase("folder"))
            {
               ViewHelpers.sendView("ViewACBL0014", connection, request, request, getTaskName(), trace);
            }
            else
            {
               ViewHelpers.sendView("ViewACBL0018", connection, request, request, getTaskName(), trace);
            }
         }
         catch (awdError e)
         {
            // SYS0090 is handled as success: the attribute is removed and LockedBy is set to this
            // task's user, with no response read from the host.
            if (e.getCode().equalsIgnoreCase("SYS0090"))
            {
               // Already locked by me.
               item.removeAttribute("lock");
               if (trace.isOn(TraceFlag.DEBUG))
                  log.log(LOCKEDBYUSER, key, userID);
               stdFields.LockedBy.set(item, userID);
            }
            else if (e.getCode().equalsIgnoreCase("SYS0091") || e.getCode().equalsIgnoreCase("SYS0025") || e.getCode().equalsIgnoreCase("SYS0026"))
            { // Locked by another user, not us just reject the lock.
               // The lock attribute stays on the item alongside the recorded error.
               awdError awdErr = new awdError(OBJECTNOTLOCKED, new Object[]{e.getCode(), key, userID});
               item.addError(awdErr, getTaskName());
               if (trace.isOn(TraceFlag.DEBUG))
                  log.log(awdErr, getTaskName());
            }
            else
            {
               // Unknown.
               item.addError(e, getTaskName());
               if (trace.isOn(TraceFlag.DEBUG))
                  log.log(OBJECTNOTLOCKED, new Object[]{e.getCode(), key, userID});
            }
            // Skipping the rest of the loop keeps LockedBy from being overwritten from the failed
            // request.
            continue;
         }

         stdFields.LockedBy.set(item, stdFields.LockedBy.get(request));

         String validUserID = userID;
         // A blank task user ID falls back to the connection's user before evaluateLock compares
         // it.
         if (StringHelpers.isBlank(userID))
            validUserID = connection.getUser();
         if (awdHelpers.evaluateLock(item, validUserID, getTaskName(), trace))
            item.removeAttribute("lock");
      }
      return 0;
   }
}
