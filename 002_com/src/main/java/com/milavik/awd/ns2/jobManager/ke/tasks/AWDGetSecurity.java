/*
 * Loads the security rights returned by host view ViewACBL0030 into each security node that
 * carries a retrieve attribute, adding one item child for each right. awdExecute filters the
 * flagged datasets by node name (case ignored) and fills in defaults for any blank security type,
 * value or platform. It copies those three values and a fixed refresh flag into a fresh request,
 * then pages through the view until it reports complete. If an awdError occurs, it is recorded on
 * the node, the flag is cleared and the task returns -1 without touching later nodes. Otherwise
 * flags are cleared one node at a time and the task returns 0.
 */
package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.ViewHelpers;
import com.milavik.awd.ns2.jobManager.ke.awdTaskBase;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * The class <code>AWDGetSecurity</code> retrieves a list of security rights from the host specified.
 * Retrieval of the security rights is triggered by  
 * a security node that has a retrieve attribute.  Upon completion the retrieve 
 * attribute will be removed.
 * <p>
 *
 */
public class AWDGetSecurity extends awdTaskBase
{
	/**
	 * static reference to the "NOPARENTNODE" awdMessageFormat
	*/
	    public static final awdMessageFormat NOPARENTNODE  = new awdMessageFormat("NOPARENTNODE",
	      "A parent node is required and could not be found.");
	    
	   /**
	    * static reference to "security" String
	    */
	    public static final String   Security = "security";

	    /**
		 * @see com.milavik.awd.ns2.jobManager.ke.awdTaskBase#awdExecute(com.milavik.awd.util.whiteboard.wbDataset,com.milavik.awd.ns2.TraceFlag)
		 */
	   protected int awdExecute( wbDataset data, TraceFlag trace )
		throws awdError
		{
    	   // The collected list may contain flagged nodes of any type, such as queueList or
    	   // sourceTypeList, so non-security nodes are skipped below.
    	   ArrayList<wbDataset> nodes = data.datasetsWithAttribute( "retrieve", null, true );
    	       ListIterator<wbDataset> items = nodes.listIterator();
    	   
    		   while( items.hasNext() )
    	       {
    	           wbDataset group = (wbDataset)items.next();
    	           String type = group.getNodeName();
    	           if( !type.equalsIgnoreCase( Security ) ) 
    	        	   continue;
    	           
    	           try
    	           {
    	               group.getParent();
    	            
    	               if ( group == null )
    	                  throw new awdError( NOPARENTNODE );
        	            
    	               // The default user is written to the task field userID, so it also applies
    	               // to the nodes that follow.
    	               if ( StringHelpers.isBlank( userID ) )
    	                  userID = host.defaultUser();
    	            
    	               // set default values so that if the default dataset is changed input will still be received
    	                stdFields.SecurityType
    	                         .insertDefaultIfBlank( group, "P" );
    	                // Example: a security node with none of the three fields is sent as type
    	                // "P", value "STARTUP" and platform "W". A node that already has a value
    	                // keeps it.
    	                stdFields.SecurityValue
    	                         .insertDefaultIfBlank( group, "STARTUP" );
    	                stdFields.SecurityPlatform
    	                         .insertDefaultIfBlank( group, "W" );
    	                
    	                // A new request is built for each node, so no paging key or records from
    	                // an earlier node are carried into this one.
    	                wbDataset request = new wbDataset ("request");
    	                
    	                stdFields.SecurityType.set(request, stdFields.SecurityType.get(group));
    	                stdFields.SecurityValue.set(request, stdFields.SecurityValue.get(group));
    	                stdFields.SecurityPlatform.set(request, stdFields.SecurityPlatform.get(group));
    	                // RefreshFlag is always "N" here; the node has no way to override it.
    	                stdFields.RefreshFlag.set(request, "N");

    	                // When ViewComplete is "N", the view's continueKey goes into
    	                // secContinueKey so that the repeated call fetches the next page. The loop
    	                // stops on any other ViewComplete value.
    	                do
    	                  {
    	                    ViewHelpers.sendView( "ViewACBL0030", connection, request,
    	                         request, getTaskName(), trace );

    	               
    	                     if ( stdFields.ViewComplete.get( request )
    	                              .equalsIgnoreCase( "N" ) )
    	                        stdFields.secContinueKey.set( request,
    	                                 request.get( "continueKey" ) );

    	                  }
    	                  while ( stdFields.ViewComplete.get(
    	                           request ).equalsIgnoreCase( "N" ) );
    	                
    	                // Records are read under the name "security", the same name as the node
    	                // being filled, but they come from the request rather than from the group.
    	                ArrayList<wbDataset> records = request.datasetsByName( "security", null, true );
    	                
    	                ListIterator<wbDataset> recordIterator = records.listIterator();
    	                 
    	               while (recordIterator.hasNext())
    	               {  
    	                  wbDataset node = (wbDataset)recordIterator.next();
    	                  // Seven fields are copied from each returned record onto a new item
    	                  // under the node. Other fields on the record are dropped.
    	                  wbDataset newItem  = group.newDataset("item");
    	                  
        	                  stdFields.Resource.set(newItem, stdFields.Resource.get(node));
        	                  stdFields.ResourceApp.set(newItem, stdFields.ResourceApp.get(node));
        	                  stdFields.ResourceType.set(newItem, stdFields.ResourceType.get(node));
        	                  stdFields.Platform.set(newItem, stdFields.Platform.get(node));
        	                  stdFields.Parameters.set(newItem, stdFields.Parameters.get(node));
        	                  stdFields.AccessType.set(newItem, stdFields.AccessType.get(node));
        	                  stdFields.ResourceName.set(newItem, stdFields.ResourceName.get(node));
    	               }
    	             }
    	                  catch ( awdError err )
    	                  {
    	                     group.addError( err, getTaskName() );
    	                     if(trace.isOn( TraceFlag.UserError ))
    	            	         log.log( err, getTaskName() );
    	                     // The retrieve attribute is cleared before the early return, so this
    	                     // failed node is not picked up again. Later nodes keep their flags.
    	                     group.removeAttribute("retrieve");
    	                     return -1; 
    	                  }
    		   
    	                  // A node's flag is cleared only after all of its items have been
    	                  // written.
    	                  group.removeAttribute("retrieve");   
    	       }
    	   // The task returns 0 only when no node raised an awdError.
    	   return 0;
	   }
}
