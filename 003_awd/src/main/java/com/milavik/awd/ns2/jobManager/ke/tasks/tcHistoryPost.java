package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.tcTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

/**
 *  Tutorial Client task to post process history
 *  request.<br>
 */
public class tcHistoryPost extends tcTaskBase
{
	/**
	 * Reorganizes the response to contain the repeat node at the
	 * root level to enable the use of the xha template.
	 * 
	 * @param xData       The data whiteboard used for this
	 *                    request.
	 * @param xFlag       The logger to use to trace
	 *                    activity.
	 * 
	 * @return An exit code greater than zero for a normal
	 *         error, or zero on success. 
	 * 
	 * @throws awdError   An exceptional error occured.
	 */
	public int execute(wbDataset xData, TraceFlag xFlag)
                                                       throws awdError
	{
		// this is set up to display the response from the gethistory
		setNextScreen(xData, "tcGetHistory");
		// The code below moves the history node up one level and renames
		// it to repeat_gethistory, so that the xha can used to process
		// the return xml.
		wbDataset awdNode = xData.getDatasetByName("AWD");
		wbDataset itemNode = awdNode.getDataset(0); //there should be only 1 child
		wbDataset hist = itemNode.getDatasetByName("history");
		itemNode.removeDataset(hist);
		hist.changeNodeName("REPEAT_GETHISTORY");
		xData.addDataset(hist);

		return 0;
	}


}
