package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.ViewHelpers;
import com.milavik.awd.ns2.hostManager.iConnection;
import com.milavik.awd.ns2.lobHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

/**
 *
 * '<i>task</i> - get a list of work objects from AWD'
 *
 * This task is used to retrieve a list of work objects from AWD. In this
 * version, all work objects are placed in a queue on the host. This is
 * equivaliant to the standard getWork call. However, the data is retireved from
 * the host queue.
 *
 * After the work is retrieved, all logic in AWDGetWork is always called.
 * Therefore if someone wants to extend AWDGetWork further, it will be
 * completely compatable.
 *
 * The data must contain the following data items: <table border=1>
 * <tr><td><b>Data Name</b></td><td><b>Required</b></td><td> <b>Description</b></td></tr>
 * <tr><td>userID</td><td>Y</td><td> AWD user id of user making call</td></tr>
 * <tr><td>comCountryCode</td><td>Y</td><td>country code</td></tr> </table> The
 * following data is added to the input data: <table border=1>
 * <tr><td><b>Data Name</b></td> <td> <b>Description</b></td></tr> <tr><td>&lt;folder</td><td>
 * Contains all folder information returned from call to AWD</td></tr> <tr><td>&lt;case
 * </td><td> Contains all case information returned from call to AWD</td></tr> <tr><td>&lt;transaction</td><td>
 * Contains all transaction information returned from call to AWD</td></tr> <tr><td>&lt;source
 * </td><td> Contains all source information returned from call to AWD</td></tr>
 * </table>
 *
 * When the work items are returned from AWD, they will need to be parsed to
 * extract the appropriate index fields for each work item. Values must be set
 * for the following: <table border="1">
 * <tr><td><b>Data Name</b></td>  <td> <b>Required</b></td> <td> <b>Description</b></td>
 * </tr>
 * <tr><td>comCountryCode</td>    <td> Y</td> <td>  country code</td></tr>
 * <tr><td>UserID</td>            <td> Y</td> <td> User ID</td></tr>
 * <tr><td>Queue</td>             <td> Y</td> <td> Queue name</td></tr>
 * <tr><td>ContinueFlag</td>      <td> N</td> <td> If continue in Values list exists, then continue flag is set to Y</td></tr>
 * <tr><td>comContinueKey</td>    <td> N</td> <td> If continue in Values list exists, then it is the continuation key</td></tr>
 * </table>
 *
 * This is an extension of AWDGetWork that uses queues
 *
 * @see com.milavik.awd.ns2.jobManager.ke.tasks.AWDGetWork
 */
public class AWDGetWorkByQueue extends AWDGetWork {

	/**
	 * do the actual get work from the AWD Host using queues
	 */

    public void doGetWork(wbDataset viewData, iConnection connection, TraceFlag traceFlag) throws awdError{
    	wbDataset work;

		// The view is called again while ViewComplete is "N". ContinueFlag is set to "Y" after
		// every call, so every call after the first asks for the next page.
		do{
	    	ViewHelpers.sendView("ViewACBL0394", connection, viewData, viewData, getTaskName(), traceFlag);
	    	stdFields.ContinueFlag.set(viewData,"Y"); //enable continue flag for get work item view call
		} while((stdFields.ViewComplete.get(viewData)).equalsIgnoreCase("N")); // tail control of do while loop

		// Only one work object is parsed: the first transaction or, failing that, the first case.
		// Folders and sources in the reply are not parsed here.
		work = viewData.childByName("transaction");
		if(work == null){
			work = viewData.childByName("case");
		}

		lobHelpers.parseIndexFields(work, host, true);

		return;
    }
}
