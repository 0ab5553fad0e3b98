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
 * The class <code>AWDGetSourceTypeList</code> retrieves a list of sourceTypes that are valid
 * for the passed in businessArea.
 * Retrieval of the source type list is triggered by 
 * a sourceTypeList node that has a retrieve attribute.  Upon completion the retrieve 
 * attribute will be removed.
 * <p>
 *
 */
public class AWDGetSourceTypeList extends awdTaskBase
{

	/**
     * static reference to "NOPARENTNODE" awdMessageFormat
     */
    public static final awdMessageFormat NOPARENTNODE  = new awdMessageFormat("NOPARENTNODE",
            "A parent node is required and could not be found.");
    
   /**
    * static reference to "sourceTypeList" String
    */
   public static final String   SOURCEList = "sourceTypeList";

   
	/**
	 * @see com.milavik.awd.ns2.jobManager.ke.awdTaskBase#awdExecute(com.milavik.awd.util.whiteboard.wbDataset,com.milavik.awd.ns2.TraceFlag)
	 */
   protected int awdExecute( wbDataset data, TraceFlag trace )
                                                                                        throws awdError
   {
		
		
	   	
	   // Collects every descendant with a retrieve attribute. Only sourceTypeList nodes are
	   // handled; others are skipped and keep their flag.
	   ArrayList<wbDataset> nodes = data.datasetsWithAttribute( "retrieve", null, true );
    
	   ListIterator<wbDataset> items = nodes.listIterator();	   
	   while( items.hasNext() )
       {
           wbDataset group = items.next();
           String type = group.getNodeName();
           if( !type.equalsIgnoreCase( SOURCEList ) ) 
        	   continue;
           
           try
           {
               group.getParent();
            
               if ( group == null )
                  throw new awdError( NOPARENTNODE );
               
               // With no user set, the host default user is assigned to the task field and stays
               // set for later nodes.
               if ( StringHelpers.isBlank( userID ) )
                  userID = host.defaultUser();
               
                    
                // The request carries only BusinessArea from the trigger node. It is both input
                // and output of the view, so results accumulate across pages.
                wbDataset request = new wbDataset("request");
                stdFields.BusinessArea.set(request, stdFields.BusinessArea.get(group));            

                // While ViewComplete is N, the returned continueKey is copied to stlContinueKey so
                // the next call resumes from it.
                do
                  {
                
                    ViewHelpers.sendView( "ViewACBL0048", connection, request,
                         request, getTaskName(), trace );

               
                     if ( stdFields.ViewComplete.get( request ).equalsIgnoreCase( "N" ) )
                        stdFields.stlContinueKey.set( request, request.get( "continueKey" ) );

                  }
                  while ( stdFields.ViewComplete.get(request)
                           .equalsIgnoreCase( "N" ) );
                
                // Every sourceTypeList record in the request becomes an item with these five
                // fields copied.
                ArrayList<wbDataset> records = request.datasetsByName( "sourceTypeList", null, true );
                
                ListIterator<wbDataset> recordIterator = records.listIterator();  
                 
               while (recordIterator.hasNext())
               {  
                  wbDataset node = recordIterator.next();  
                  wbDataset newItem  = group.newDataset("item");  
                  
                  
                  stdFields.SourceType.set(newItem, stdFields.SourceType.get(node));
                  stdFields.Exists.set(newItem, stdFields.Exists.get(node));
                  stdFields.ViewFlag.set(newItem, stdFields.ViewFlag.get(node));
                  stdFields.UpdateFlag.set(newItem, stdFields.UpdateFlag.get(node));
                  stdFields.WorkSelectFlag.set(newItem, stdFields.WorkSelectFlag.get(node));
               }
             }
             catch ( awdError err )
                  {
                     // On error the flag is cleared so the node is not retried, and the task
                     // returns -1. Later flagged nodes stay unprocessed and keep their flags.
                     group.addError( err, getTaskName() );
                     if(trace.isOn( TraceFlag.UserError ))
            	         log.log( err, getTaskName() );
                     group.removeAttribute("retrieve");
                     return -1; 
                  }
                  
                  group.removeAttribute("retrieve");  
       }   
   
    return 0;
   
   }
}
