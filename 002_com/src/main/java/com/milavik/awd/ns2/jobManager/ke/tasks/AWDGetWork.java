package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.WorkHelpers;
import com.milavik.awd.ns2.hostManager.iConnection;
import com.milavik.awd.ns2.jobManager.ke.awdTaskBase;
import com.milavik.awd.ns2.lobHelpers;
import com.milavik.awd.util.ArrayListPool;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * '<i>task</i> - get a list of work objects from AWD'
 *
 *		This task is used to retrieve a list of work objects from AWD.
 *		The data must contain the following data items:
 *
 *			<table border=1>
 *				<tr><td><b>Data Name</b></td><td><b>Required</b></td><td> <b>Description</b></td></tr>
 *				<tr><td>userID</td><td>Y</td><td> AWD user id of user making call</td></tr>
 *				<tr><td>comCountryCode</td><td>Y</td><td>country code</td></tr>
 *			</table>
 *
 *		The following data is added to the input data:
 *
 *			<table border=1>
 *				<tr><td><b>Data Name</b></td>  <td> <b>Description</b></td></tr>
 *				<tr><td>&lt;folder</td><td> Contains all folder information returned from call to AWD</td></tr>
 *				<tr><td>&lt;case </td><td> Contains all case information returned from call to AWD</td></tr>
 *				<tr><td>&lt;transaction</td><td> Contains all transaction information returned from call to AWD</td></tr>
 *				<tr><td>&lt;source </td><td> Contains all source information returned from call to AWD</td></tr>
 *			</table>
 *
 *
 *		When the work items are returned from AWD, they will need to be parsed to extract
 *		the appropriate index fields for each work item.
 */
public class AWDGetWork extends awdTaskBase {

   /**
    * Stays false once the default user has been filled in, so that the default id is not copied
    * back into the caller's data.
    */
   private boolean userIDPassed = true;

   /**
    * See class description for how to call this task.
    */

   protected int awdExecute(wbDataset data, TraceFlag traceFlag)
            throws awdError
   {

      wbDataset viewData=null;

      if (StringHelpers.isBlank(this.userID)) {
         this.userID = this.host.defaultUser();
         userIDPassed = false;
      }

      try {

         // All request and reply fields are exchanged through a temporary "viewData" child,
         // keeping view output apart from the caller's data until it is moved back.
         viewData = data.newChild("viewData");
         stdFields.UserID.set(viewData, this.userID);

         doPreGetWorkExit(data, viewData, traceFlag);
         this.doGetWork(viewData, connection, traceFlag);
         WorkHelpers.parseRelationship(viewData);

      } catch (awdError ae) {

         //just move the awdError up the chain.
         throw ae;

      } finally {
      	// catch all the data even if an error was thrown, attempt to put data back before we bail
        doPostGetWorkExit(data, viewData, traceFlag);
        // remove whatever is left in the viewData out of the data
        data.removeChild(viewData);
      }

      return 0;
   }

	/**
	 * pre get work exit method,
	 * This is here so it can be overridden by sub-classes
	 *
	 */
   public void doPreGetWorkExit(wbDataset data, wbDataset viewData, TraceFlag traceFlag){
   	 // Construct the Call
        // Valid Information
        moveChild(data, viewData, stdFields.CountryCode.getName());
        moveChild(data, viewData, stdFields.UserID.getName());
        moveChild(data, viewData, stdFields.ObjectAction.getName());
        moveChild(data, viewData, stdFields.Queue.getName());
        moveChild(data, viewData, stdFields.UserWorkSelect.getName());
        moveChild(data, viewData, stdFields.LockFlag.getName());
        moveChild(data, viewData, stdFields.ContinueFlag.getName());
        moveChild(data, viewData, stdFields.comContinueKey.getName());
   }

   /**
    * do the actual get work from the AWD Host
    */

   public void doGetWork(wbDataset viewData, iConnection connection, TraceFlag traceFlag) throws awdError {
   	   // After the host call, index fields are parsed on every folder, case, transaction and
   	   // source found at any depth in the reply.
   	   WorkHelpers.getWork(viewData, connection, traceFlag);

       ArrayList list = ArrayListPool.newArrayList();
       viewData.childrenByName("folder", list, true);
       viewData.childrenByName("case", list, true);
       viewData.childrenByName("transaction", list, true);
       viewData.childrenByName("source", list, true);

       // Get the ListIterator
       Iterator i = list.listIterator();

       while (i.hasNext()) {
           wbDataset wrk = (wbDataset)i.next();

           lobHelpers.parseIndexFields(wrk, this.host, true);
       }

       ArrayListPool.free(list);
   }

	/**
	 * post get work exit method
	 * how the data is finalized is controlled by this section of the code
	 *
	 */
    public void doPostGetWorkExit(wbDataset data, wbDataset viewData, TraceFlag traceFlag){
    	// Since the data returned could have been more than requested, move
		// everything from the return object to our object
		// After the data has been moved, delete remaining view data. -- this is taken care of by the finally above
		moveChild(viewData, data, stdFields.UserWorkSelect.getName());
		moveChild(viewData, data, stdFields.LockFlag.getName());
		moveChild(viewData, data, stdFields.CountryCode.getName());
		moveChild(viewData, data, stdFields.ObjectAction.getName());
		moveChild(viewData, data, stdFields.Queue.getName());
		moveChild(viewData, data, stdFields.comContinueKey.getName());
		moveChild(viewData, data, stdFields.ContinueFlag.getName());
		// The user id is moved back only when the caller supplied it; a defaulted id is removed
		// along with viewData.
		if (this.userIDPassed == true) {
			moveChild(viewData, data, stdFields.UserID.getName());
		}

        // The argument order makes data the destination: moveAWDObjects takes objects out of its
        // second argument and adds them to its first.
        moveAWDObjects(data, viewData);
    }


	/**
	 * move awd specific objects
	 * note: we're being nice to the viewData structure, even though we're out of
	 * this method, we will no longer need this data
	 * @param sourceData
	 * @param destinationData
	 */
   	public void moveAWDObjects(wbDataset sourceData, wbDataset destinationData){
   		ArrayList workObjects = null;
   		wbDataset item = null;

   		// A null list is passed in and the returned list is reused, so each later call adds onto
   		// the same collection.
   		workObjects = destinationData.childrenByName("group", workObjects, false);

   		workObjects = destinationData.childrenByName("folder", workObjects, false);
   		workObjects = destinationData.childrenByName("case", workObjects, false);
   		workObjects = destinationData.childrenByName("transaction", workObjects, false);
   		workObjects = destinationData.childrenByName("source", workObjects, false);

   		Iterator i = workObjects.listIterator();
		while(i.hasNext()){
			item = (wbDataset)i.next();
			destinationData.removeChild(item);
			sourceData.addChild(item);
		}
   	}

	/**
	 * move child
	 * @param viewData
	 * @param data
	 * @param nodeName
	 */
   	public void moveChild(wbDataset viewData, wbDataset data, String nodeName){
   		// Moves only the first direct child with that name, and does nothing when there is none.
   		wbDataset item = viewData.childByName(nodeName);
   		if(item != null){
			viewData.removeChild(item);
			data.addChild(item);
   		}
   	}
}
