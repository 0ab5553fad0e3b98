/*
 * Runs host work-object operations (retrieve, create, suspend, fetch work) through
 * ViewHelpers.sendView. Each one fills standard fields in a wbDataset and sends one named view,
 * with that same dataset as both input and output, so the reply overwrites it. The relationship
 * methods work on the tree alone: one flattens nested items under the root, and the other nests
 * them again by their Relation codes.
 */
package com.milavik.awd.ns2;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.hostManager.awdServer.awdHost;
import com.milavik.awd.ns2.hostManager.iConnection;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.format;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.Iterator;

/**
 * <p>Work helpers</p>
 *
 * <p>These methods and fields are aids in sending and receiving item/workobect views.</p>
 */

public class WorkHelpers
{
   public static wbDataset retrieveWorkObect(iConnection connection, awdHost host, wbDataset data, boolean getLOB, TraceFlag trace) throws awdError
   {
      // Retrieval defaults to action R, but a caller's action is kept; the action is removed after
      // the view so it does not travel with a later view on the same dataset.
      stdFields.ObjectAction.insertDefaultIfBlank(data, "R");

      ViewHelpers.sendView("ViewACBL0018", connection, data, data, "retrieveWorkObect", trace);
      // The reply has already been written into data, so the index fields are parsed in place
      // before the optional LOB fetch.
      lobHelpers.parseIndexFields(data, host, true);
      stdFields.ObjectAction.remove(data);

      if (getLOB)
      {
         wbDataset group = lobHelpers.getGroup(data, true);
         String objectKey = stdFields.ObjectKey.get(data);
         lobHelpers.getLOB(connection, group, objectKey, trace);
      }
      return data;
   }  //end retrieveWorkObect()


   public static wbDataset retrieveWorkObect(iConnection connection, awdHost host, String objectKey, boolean getLOB, TraceFlag trace) throws awdError
   {
      wbDataset data = awdHelpers.createItemNode(objectKey, null);
      return retrieveWorkObect(connection, host, data, getLOB, trace);
   }  //end retrieveWorkObect()


   public static wbDataset createWork(iConnection connection, awdHost host, wbDataset data, TraceFlag trace)throws awdError
   {
      // The node name chooses the record type, ignoring case: transaction gives T and case gives
      // C. Any other name, such as folder, is rejected with UNSUPWT.
      String   type = data.getNodeName();
      if (type.equalsIgnoreCase("transaction"))
         stdFields.RecordType.set(data, "T");
      else if (type.equalsIgnoreCase("case"))
         stdFields.RecordType.set(data, "C");
      else
      {
         if (trace.isOn(TraceFlag.DEBUG))        log.log(awdHelpers.UNSUPWT, type);
         throw new awdError(awdHelpers.UNSUPWT, type);
      }

      //standard fields used here
      String defaultWorkstation = Core.getParameter("defaultWorkstation");
      String createNode         = host.getOption("CRNODE");

      String   timestamp  = format.awdDate();
      // These four fields must be present before anything is sent, although sendView later
      // replaces UserID with the connection's user.
      stdFields.BusinessArea.assertRequired(data);
      stdFields.WorkType.assertRequired(data);
      stdFields.Status.assertRequired(data);
      stdFields.UserID.assertRequired(data);

      stdFields.CreateStation.set(data,defaultWorkstation);
      // Blank begin and end times both default to the same current AWD date.
      if (StringHelpers.isBlank(stdFields.BeginWork.get(data)))
         stdFields.BeginWork.set(data,timestamp);
      if (StringHelpers.isBlank(stdFields.EndWork.get(data)))
         stdFields.EndWork.set(data,timestamp);


      String objectAction = stdFields.ObjectAction.get(data);
      if (StringHelpers.isBlank(objectAction))
        objectAction = "C";                                          //Create object routing
      stdFields.ObjectAction.set(data, objectAction);

      stdFields.HostBuildIndex.set(data,"N");

      stdFields.CreateNode.set(data, createNode);
      stdFields.OwnerNode.set(data, createNode);

      // These defaults fill only blank fields, so values from the caller win.
      stdFields.Priority.insertDefaultIfBlank(data, "000");
      stdFields.PriorityIncrease.insertDefaultIfBlank(data, "000");
      stdFields.VIP.insertDefaultIfBlank(data, "N");
      stdFields.Suspended.insertDefaultIfBlank(data, "N");
      stdFields.AmountType.insertDefaultIfBlank(data, "U");
      stdFields.Amount.insertDefaultIfBlank(data, "00000000000000000");

      stdFields.CreateTime.remove(data);

      // Index fields are built and processed with mode A before the view, then parsed back from
      // the reply.
      lobHelpers.buildIndexFields(data, host,true);
      lobHelpers.processFields(data,host,"A");

      ViewHelpers.sendView("ViewACBL0059", connection, data, data, "createWork", trace);
      lobHelpers.parseIndexFields(data, host,true);
      return data;
   }  //end createWork(connection, host, data, trace)


   public static wbDataset suspendWork(iConnection connection, awdHost host, wbDataset data, TraceFlag trace) throws awdError
   {
      // Only a blank or S action counts as a suspend and must carry the suspending user and the
      // activation time; any other action, such as the R from getSuspendData, skips these checks.
      String action = stdFields.ObjectAction.get(data);
      if (StringHelpers.isBlank(action) || action.equalsIgnoreCase("S"))
      {
         stdFields.ObjectAction.set(data, "S");
         stdFields.suspendUserID.assertRequired(data);
         stdFields.activateDateTime.assertRequired(data);
      }
      ViewHelpers.sendView("ViewACBL0010", connection, data, data, "WorkHelpers:suspendWork", trace);
      return data;
   }  //end suspendWork()


   public static wbDataset getSuspendData(iConnection connection, awdHost host, wbDataset data, TraceFlag trace) throws awdError
   {
      // R makes suspendWork skip its suspend checks, so ACBL0010 is sent with action R.
      stdFields.ObjectAction.set(data, "R");
      return suspendWork(connection, host, data, trace);
   }  //end getSuspendData()


   public static void removeRelationship(wbDataset data) throws awdError
   {
      treeToFlat(data, data);
   }

   /**
    * Walks depth first. Each visited node not named AWD is detached from its parent and appended
    * to data, and recursion enters only source, transaction, case and folder children.
    */
   private static void treeToFlat(wbDataset current, wbDataset data)
   {
      if (!current.getNodeName().equals("AWD"))
      {
         current.getParent().removeChild(current);
         data.addChild(current);
      }

      Iterator iter = current.iterateChildren();
      wbDataset child;
      String name;
      while (iter.hasNext())
      {
         child = (wbDataset)iter.next();
         name = child.getNodeName();
         if (name.equals("source") || name.equals("transaction") ||
             name.equals("case") || name.equals("folder"))
            treeToFlat(child, data);
      }
   }  //end treeToFlat()


   /**
    * Nests the direct children of data by their Relation codes, in order: 2 goes under the latest
    * 1, 3 under the latest 2, and 4 under the latest 3. For the codes 1, 2, 3, 2, items two and
    * four go under item one, and item three goes under item two. An item whose parent level is
    * unset stays where it is.
    */
   public static void parseRelationship(wbDataset data) throws awdError
   {
      wbDataset firstLevel  = null;
      wbDataset secondLevel = null;
      wbDataset thirdLevel  = null;

      try
      {
         String rel;
         wbDataset itemParent;
         Iterator iter = data.iterateChildren();
         while (iter.hasNext())
         {
            wbDataset item = (wbDataset) iter.next();
            rel = stdFields.Relation.get(item);
            itemParent = item.getParent();

            if ( !StringHelpers.isBlank(rel) )
            {
               if ( rel.equals("1") )
                  {firstLevel = item;  secondLevel = null;}
               else if ( rel.equals("2") )
               {
                  if (firstLevel != null)
                  {
                     secondLevel = item;
                     itemParent.removeChild(item);
                     firstLevel.addChild(item);
                  }
               }
               else if ( rel.equals("3") )
               {
                  if (firstLevel != null && secondLevel != null)
                  {
                     thirdLevel = item;
                     itemParent.removeChild(item);
                     secondLevel.addChild(item);
                  }
               }
               else if ( rel.equals("4") )
               {
                  if (firstLevel != null && secondLevel != null && thirdLevel != null)
                  {
                    itemParent.removeChild(item);
                    thirdLevel.addChild(item);
                  }
               }
            }  //end if(!isBlank(rel))
         }  //end while(iter.hasNext())
      }
      catch(Exception e)    { log.log(e, "WorkHelpers::parseRelationship"); throw awdError.internalError(117);}

   }  //end parseRelationship()


   /**
    * Repeats ACBL0003 until the reply sets ViewComplete to anything but N, ignoring case. Every
    * request after the first is sent with ContinueFlag set to Y.
    */
   public static void getWork(wbDataset data, iConnection connection, TraceFlag trace) throws awdError
   {
      do
      {
      ViewHelpers.sendView("ViewACBL0003", connection, data, data, "NetServer", trace);
      stdFields.ContinueFlag.set(data, "Y");
      }
      while ( stdFields.ViewComplete.get(data).equalsIgnoreCase("N") );
   }  //end getWork()


}  //end class WorkHelpers
