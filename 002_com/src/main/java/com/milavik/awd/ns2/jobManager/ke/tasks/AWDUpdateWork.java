/*
 * Applies host updates to transaction and case datasets that carry an update attribute, with no
 * image handling. Each item first gets its object key, workstation, work times, update action and
 * user. With syncWithHost on, the host's work object fills in values the item lacks and missing
 * index fields at occurrence 001. The Queue is dropped when no queue was passed and the business
 * area, work type or status differs from the host's. After an optional lock check, the item is
 * sent to the host update view, re-parsed, and has its update attribute removed.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.ViewHelpers;
import com.milavik.awd.ns2.WorkHelpers;
import com.milavik.awd.ns2.awdHelpers;
import com.milavik.awd.ns2.hostManager.awdServer.awdFieldDefinition;
import com.milavik.awd.ns2.jobManager.ke.awdTaskBase;
import com.milavik.awd.ns2.lobHelpers;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.format;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Map;

public class AWDUpdateWork extends awdTaskBase
{

  protected int awdExecute(wbDataset data, TraceFlag trace) throws awdError
  {
    // TASK PARAMETERS
    boolean syncWithHost = StringHelpers.isTrue( getParameter("syncWithHost"), true);
    // END TASK PARAMETERS
    ArrayList nodes=data.datasetsWithAttribute("update", null, true);

    // The fallback is resolved once before the loop, so every item is stamped with the same user.
    if(StringHelpers.isBlank(userID)) {
      userID=host.defaultUser();
    }

    String defaultWorkstation = host.getOption("DEFAULT_WORKSTATION");

    // One timestamp per run fills any blank BeginWork or EndWork.
    String timestamp=format.awdDate();

    ListIterator items=nodes.listIterator();
    while(items.hasNext()) {
      wbDataset item=(wbDataset)items.next();
      String type=item.getNodeName();

      // Both names are matched ignoring case, and other flagged nodes are left untouched with
      // their attribute.
      if(!type.equalsIgnoreCase("transaction") && !type.equalsIgnoreCase("case")) {
        continue;
      }

      // Set default values.
      String key=awdHelpers.extractObjectKey(item);
      stdFields.ObjectKey.set(item, key);
      stdFields.CreateStation.set(item, defaultWorkstation);

      if(StringHelpers.isBlank(stdFields.BeginWork.get(item))) {
        stdFields.BeginWork.set(item,timestamp);
      }
      if(StringHelpers.isBlank(stdFields.EndWork.get(item))) {
        stdFields.EndWork.set(item,timestamp);
      }
      stdFields.ObjectAction.set(item, "U");
      stdFields.HostBuildIndex.set(item,"N");
      // Unlike the work times, UserID always overwrites whatever the caller sent.
      stdFields.UserID.set(item, userID);

      if(syncWithHost) {
        // Retrieve the work object from the host.
        wbDataset orig=WorkHelpers.retrieveWorkObect(connection, host, key, false, trace);

        // This must be checked before the merge below, which can copy host tags onto the item.
        boolean queuePassed = item.childByName(stdFields.Queue.getName())!=null;

        // Add any new data (that wasn't already there) to the update item.
        Iterator iOrig = orig.iterateData();
        while(iOrig.hasNext()) {
          Map.Entry pair=(Map.Entry)iOrig.next();
          String tag=(String)pair.getKey();
          if(item.get(tag)==null) {
            item.set(tag, (String)pair.getValue());
          }
        }
        
        // If no queue was passed in, drop the queue when the business area,
        // work type or status differs from the host.
        if(!queuePassed) {
          String BA=stdFields.BusinessArea.get(item);
          String WT=stdFields.WorkType.get(item);
          String STAT=stdFields.Status.get(item);
          String hostBA=stdFields.BusinessArea.get(orig);
          String hostWT=stdFields.WorkType.get(orig);
          String hostSTAT=stdFields.Status.get(orig);
          // For example, if the item's status is changed while the business area and work type
          // stay the same, and no queue was passed, any Queue child is removed.
          if(!BA.equals(hostBA) || !WT.equals(hostWT) || !STAT.equals(hostSTAT)) {
            item.removeChild(stdFields.Queue.getName());
          }
        }
        
        wbDataset hostFieldGroup = lobHelpers.getGroup(orig, true);
        wbDataset clientFieldGroup = lobHelpers.getGroup(item, true);

        // Add any fields from the LOB that aren't already in the work object, but are index fields.
        ArrayList fglist=hostFieldGroup.datasetsByName("field", null, false);
        ListIterator iLOB=fglist.listIterator();
        while(iLOB.hasNext()) {
          wbDataset hostField=(wbDataset)iLOB.next();
          String fieldName=stdFields.lobName.get(hostField);

          awdFieldDefinition fieldDef=host.getDefinition(fieldName);
          if(fieldDef.isGroupMember()) {
            // get group
            awdFieldDefinition groupFieldDef=host.getDefinition(fieldDef.getGroupName());
            if(groupFieldDef==null || !groupFieldDef.isIndex()) {
              continue;
            }
          } else {
            if(!fieldDef.isIndex()) {
              continue;
            }
          }

          // A client field already present at occurrence 001 keeps the caller's value.
          wbDataset clientField=lobHelpers.getField(clientFieldGroup, fieldName, "001");

          if(clientField==null) {
            lobHelpers.setField(clientFieldGroup,fieldName, "001", stdFields.lobValue.get(hostField));
          }
        }
      }

      String validUserID=userID;
      if(StringHelpers.isBlank(userID)) {
        validUserID=connection.getUser();
      }
      // enforceLock defaults to true. A failed lock check skips the send, so the item keeps its
      // update attribute.
      if(StringHelpers.isTrue(getParameter("enforceLock"), true) && !awdHelpers.evaluateLock(item, validUserID, getTaskName(), trace)) {
        // Not locked...So do nothing?
        continue;
      }
      lobHelpers.buildIndexFields(item, host, true);
      ViewHelpers.sendView("ViewACBL0059", connection, item, item, getTaskName(), trace);
      lobHelpers.parseIndexFields(item, host, true);
      // Only items that reach this point lose the attribute.
      item.removeAttribute("update");
    }

    return 0; 
  }
}
