/*
 * Forwards collection retrieval for source nodes to the host's XML server and merges the reply
 * back into the job dataset. The credentials and each source flagged with retrieveCollection are
 * moved under an AWD root. That root is wrapped in a DST envelope naming the SRVGetColl job and
 * the trace level, and sent on a connection opened for the user. Returned source nodes are cloned
 * back into data, and an error node in the reply's AWD section is moved into data and makes the
 * result -1.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.hostManager.XMLServer.XMLConnection;
import com.milavik.awd.ns2.hostManager.XMLServer.XMLHost;
import com.milavik.awd.ns2.jobManager.ke.awdTaskBase;
import com.milavik.awd.util.ArrayListPool;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;
import java.util.ListIterator;

public class AWDGetColl_CS extends awdTaskBase {
	public static final awdMessageFormat INVALIDXMLHOST = new awdMessageFormat("INVALIDXMLHOST", "No XMLHost was configured or a invalid XMLHost was requested for host {0}.");

	protected int awdExecute(wbDataset data, TraceFlag trace) throws awdError {
		int retVal = 0;
		wbDataset tempData;
		try{
			XMLHost tempHost = host.getXMLHost();
			// Thrown with the host name as the message argument.
			if ( tempHost == null ) 
				throw new awdError(INVALIDXMLHOST, host.getName());

			String user = stdFields.UserID.assertRequired(data);
			XMLConnection tempConn = (XMLConnection)tempHost.newConnection(user);
			
			// Pooled list, handed back with ArrayListPool.free once iteration ends; it must not be
			// used afterwards, which is why a new one is taken for the reply.
			ArrayList nodes = ArrayListPool.newArrayList();
			data.childrenByName("source", nodes, true);
			
			wbDataset tempRoot = new wbDataset("AWD");
			// Clones leave the original credential nodes in data while the copies travel in the
			// request.
			tempRoot.addChild((wbDataset)data.childByName(stdFields.UserID.getName()).clone());
			tempRoot.addChild((wbDataset)data.childByName(stdFields.Password.getName()).clone());

			wbDataset sourceNode, tempCollection;
			String tempFileName;
			ListIterator items = nodes.listIterator();
			while (items.hasNext()) {
				sourceNode	= (wbDataset)items.next();
				if ( StringHelpers.isBlank(sourceNode.getAttribute("retrieveCollection")) == false ) {
					tempCollection = sourceNode.childByName("collection");
					// When no collection child exists, one is built whose id is the source's
					// FileName; if FileName is blank, the source is sent without one.
					if ( tempCollection == null ){
						tempFileName = sourceNode.getChildText(stdFields.FileName.getName());
						if (StringHelpers.isBlank(tempFileName) == false){
							tempCollection = new wbDataset("collection");
							tempCollection.setAttribute("id", tempFileName);
							sourceNode.addChild(tempCollection);
						}
					}
					sourceNode.removeAttribute("retrieveCollection");
					// The source is moved, not copied: it leaves data here and only comes back as
					// the clone added from the reply.
					tempRoot.addChild(data.removeChild(sourceNode));
				}
			}
			ArrayListPool.free(nodes);

			// create a envelope for this request.
			tempData = new wbDataset("DST");
			tempData.newChild("jobName", "SRVGetColl");
			tempData.newChild("trace", trace.toDec());
			tempData.addChild(tempRoot);
			tempData = tempConn.send(tempData, trace);

			nodes = ArrayListPool.newArrayList();
			
			tempData.childrenByName("source", nodes, true);
			items = nodes.listIterator(); 
			while (items.hasNext()) {
				sourceNode = (wbDataset)items.next();
				data.addChild((wbDataset)sourceNode.clone());
			}
			ArrayListPool.free(nodes);
			tempRoot = tempData.childByName("AWD");
			// removeChild detaches the error node so it can be attached to data, and tempData is
			// reused to hold it.
			tempData = tempRoot.removeChild("error");			
			if (tempData != null) {
				data.addChild(tempData);
				retVal = -1;
			}
			return retVal;
		}
		catch (awdError err){
			throw err;
		}
	}
}
