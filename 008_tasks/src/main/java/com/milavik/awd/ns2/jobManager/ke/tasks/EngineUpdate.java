package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.tcTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

/**
 *	EngineUpdate.java 
 */
public class EngineUpdate extends tcTaskBase
{

	/**
	 *	Get the Task Name
	 *  @return java.lang.String.
	 */
	public String getTaskName() { return "EngineUpdate";	}
	
	/**
	 *	execute Copies the result dataset to the white board engine dataset
	 *	@param rootDataset com.milavik.awd.util.whiteboard.wbDataset the root of the white board dataset
	 *	@param autTraceFlags com.milavik.awd.ns2.TraceFlag the tracing flags
	 *	@return int 
	 *	@exception awdError
	 */
	public int execute(wbDataset rootDataset, TraceFlag autTraceFlags)  throws awdError
	{
		//Get the result dataset
		wbDataset resultDs = rootDataset.getDatasetByName("result");		
		// The "result" dataset must already hold an "engineUpdate" child; nothing here creates it.
		wbDataset updateDS = resultDs.childByName("engineUpdate");
		
		//Set the engine data in the white board
		wbDataset serviceDataset = rootDataset.getDatasetByName("service");
		wbDataset containerDataset = serviceDataset.getDatasetByName("container");
		wbDataset engineDataset = containerDataset.getDatasetByName("engine");
		
		// The copy runs from the update dataset into the engine dataset, so the engine dataset is
		// the one changed. It returns 0 whenever no exception is thrown.
		engineDataset.copyData(updateDS);
		return 0;
	} //end execute

} //end EngineUpdate
