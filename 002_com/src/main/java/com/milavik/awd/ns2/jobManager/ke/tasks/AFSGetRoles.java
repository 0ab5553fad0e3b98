/*
 * Looks up role access for the node's userID in each BusinessArea child of the request node. For
 * each area it sends view ViewAFD004CB again and again until ViewComplete is true. It then appends
 * one roleProfile child per role in the returned returnList. One request dataset is reused for all
 * calls of an area, and each reply overwrites it. After the first call ContinueFlag is Y, and the
 * position fields returned by the view stay in the dataset for the next call.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.ViewHelpers;
import com.milavik.awd.ns2.jobManager.ke.awdTaskBase;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

public class AFSGetRoles extends awdTaskBase
{	
	/**
	 * The name of the request dataset sent for each business area.
	 */
	public static final String tagRoleAction  = "GetRoles"; 
	
	protected int awdExecute(wbDataset AWDNode, TraceFlag trace) throws awdError
	{
		// Get the BA list from AWD
		
		String struserID       = AWDNode.getChildText("userID");
		wbDataset BA             = null;
		wbDataset sendWBData     = null;
		wbDataset returnWBData   = null;
		String strBA             = null;
		String strContPrvType    = null;
		String strRole           = null;
		String strLastUnitCode   = null;
		String strReviseFlag     = null;

		ArrayList BAsList = AWDNode.childrenByName("BusinessArea", null, true);
		
		ListIterator BAsIter  = BAsList.listIterator();

		while (BAsIter.hasNext())
		{
			returnWBData = null;
			BA           = (wbDataset)BAsIter.next();
			strBA        = BA.getAttribute("id");
			
			//get the roleProfile node from the BA dataset
			returnWBData = BA.childByName("roleProfile");
			
			// A new request is built for each area, so continuation fields from the previous area
			// do not leak into the first call.
			sendWBData = new wbDataset(tagRoleAction);

			stdFields.BusinessArea.set(sendWBData,      strBA);
			stdFields.WorkType.set(sendWBData,          ""   );
			stdFields.LastUnitCode.set(sendWBData,      ""   );
			stdFields.ReviseFlag.set(sendWBData,        ""   );
			stdFields.RecordType.set(sendWBData,        "W"  );
			// ContinueFlag N marks the first call for this area; it is switched to Y after every
			// reply.
			stdFields.ContinueFlag.set(sendWBData,      "N"  );
			stdFields.UserID.set(sendWBData,            struserID  );
			stdFields.CountryCode.set(sendWBData,       "001");
			
			do
			{
				System.out.println("pre "+sendWBData);
				// The same dataset is both input and output, so the reply's fields replace the
				// request's before the next pass.
				ViewHelpers.sendView("ViewAFD004CB", connection, sendWBData, sendWBData, getTaskName(), trace);
				System.out.println("post "+sendWBData);
				

		
				// The position fields returned by the view are written back into the request, so
				// the next call carries on from where this one stopped.
				strLastUnitCode = stdFields.LastUnitCode.get(sendWBData);
				strReviseFlag   = stdFields.ReviseFlag.get(sendWBData);
				
				stdFields.LastUnitCode.set(sendWBData,   strLastUnitCode);
				stdFields.ReviseFlag.set(sendWBData,     strReviseFlag  );
				strContPrvType = stdFields.keContinueWT.get(sendWBData);
				strRole        = stdFields.RoleName.get(sendWBData);
				
				stdFields.ContinueFlag.set(sendWBData,   "Y"            );
				stdFields.RoleName.set(sendWBData,       strRole        );
				stdFields.keContinueWT.set(sendWBData, strContPrvType );
			}
			while (!StringHelpers.isTrue(stdFields.ViewComplete.get(sendWBData)));
	
			// returnList is read only after the loop, from whatever the final reply left in the
			// dataset.
			wbDataset returnList = sendWBData.childByName("returnList");
			
			if (returnList != null)
			{
				Iterator roleIter = returnList.iterateChildren();
				
				while (roleIter.hasNext())
				{
					wbDataset userRole = (wbDataset)roleIter.next();
					// Each role gets its own new roleProfile.
					wbDataset roleProfile = BA.newChild("roleProfile");
					
					roleProfile.newChild("roleName", stdFields.RoleName.get(userRole));
					roleProfile.newChild("wrkType"   , stdFields.WorkType.get(userRole));
					roleProfile.newChild("exists", stdFields.Exists.get(userRole));
					roleProfile.newChild("view",     stdFields.ViewFlag.get(userRole));
					roleProfile.newChild("update",   stdFields.UpdateFlag.get(userRole));
					roleProfile.newChild("wrkSel",   stdFields.WorkSelectFlag.get(userRole));
				}
			}
		}

		// Returns 0 whenever the loop finishes; a failing view call ends the task with its
		// awdError.
		return 0;
	}
}
