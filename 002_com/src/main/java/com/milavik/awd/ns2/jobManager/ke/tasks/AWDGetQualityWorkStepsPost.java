package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.jobManager.ke.awdTaskBase;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.dom4j.Element;

/**
 * Extract quality steps from the case history.
 *
 * <P><B>XPATH QUERY:</B><BR>
 *  The XPath expression that will be evaluating the (line) elements of history
 *  for the case specified when the task was created.
 *  <code>
 *       String XPATH = ".//line[CommentRecordType='HL'][HistoryStatusChange='Y']"
 * </code>
 */
public class AWDGetQualityWorkStepsPost extends awdTaskBase
{
   /**
    * XML Node Name of the record containing quality history.
    */
   protected static final String    QUALITY_EVENTS_NODE_NAME = "qualityEvents";

   protected static final String    QUALITY_EVENT_NODE_NAME  = "qualityEvent";

   /**
    * Xpath query used to extract quality events
    * 
    * 
    */
   protected static final String    XPATH                    = 
                                                                   ".//line[" 
                                                                          + stdFields.CommentRecordType.getName()
                                                                          + "='HL']["
                                                                          + stdFields.HistoryStatusChange.getName()
                                                                          + "='Y']" ;

   protected final String           CLASS_NAME_LOGGING       = getTaskName();

   /* (non-Javadoc)
    * 
    * @see
    * com.milavik.awd.ns2.jobManager.ke.awdTaskBase#awdExecute(com.milavik.awd.util.whiteboard.wbDataset
    * ,com.milavik.awd.ns2.TraceFlag) */
   @Override
   protected int awdExecute( wbDataset data, TraceFlag trace )
                                                                                        throws awdError
   {
      // Case nodes are collected first and transaction nodes are appended to the same list, so
      // several work items of either kind are handled in one pass.
      ArrayList<wbDataset> nodesToProcess = data.childrenByName( "case", null, true );
      data.childrenByName( "transaction", nodesToProcess, true );  //allow multiple work items to be processed at one time

      ListIterator<wbDataset> nodeIterator = nodesToProcess.listIterator();
      while( nodeIterator.hasNext() )
      {
         wbDataset processNode = nodeIterator.next();

         // Only nodes flagged with a retrieve attribute are processed; the flag is cleared
         // afterwards in every branch, so a later run skips them.
         if( processNode.getAttribute( "retrieve" ) != null )
         {
            // first, get the "history" child node
            wbDataset history = processNode.childByName( "history" );
            // With no history child, empty placeholder nodes are added so the output always has a
            // qualityEvents node.
            if( history != null )
            {
               // pull the "history" node out of the doc
               processNode.removeChild( history );

               // now select the quality events that we're interested in
               Element historyElement = history.getElement();
               if( trace.isOn( TraceFlag.DEBUG ) )
                  log.debug( new StringBuffer( String.valueOf( CLASS_NAME_LOGGING ) ).append( " xpath=" )
                           .append( XPATH )
                           .toString() );

               @SuppressWarnings("unchecked")
               List<Element> elementList = historyElement.selectNodes( XPATH );

               // An empty match list still adds an empty qualityEvents node here, but with no
               // qualityEvent child, unlike addEmptyNodes.
               if( elementList != null )
               {
                  // add the output quality events node
                  Element qualityElement = processNode.getElement().addElement(
                           QUALITY_EVENTS_NODE_NAME );
                  // now remove all nodes from history node and insert to case
                  // node
                  ListIterator<Element> elementIterator = elementList.listIterator();
                  // Each matching line is renamed, detached and re-attached, so it is moved rather
                  // than copied. The history node was already removed from the case, so lines that
                  // do not match leave the output.
                  while( elementIterator.hasNext() )
                  {
                     Element tempElement = elementIterator.next();
                     tempElement.setName( QUALITY_EVENT_NODE_NAME );
                     // A dom4j node can have only one parent, so it must be detached from history
                     // before it is added under qualityEvents.
                     historyElement.remove( tempElement );
                     qualityElement.add( tempElement );
                  }
               }
               else
               {

                  if( trace.isOn( TraceFlag.DEBUG ) )
                     log.debug( new StringBuffer( String.valueOf( CLASS_NAME_LOGGING ) ).append( " No work steps available" )
                              .toString() );
                  addEmptyNodes( processNode );
               }
            }
            else
            {
               if( trace.isOn( TraceFlag.DEBUG ) )
                  log.debug( new StringBuffer( String.valueOf( CLASS_NAME_LOGGING ) ).append( " No history was available" )
                           .toString() );
               addEmptyNodes( processNode );
            }
            processNode.removeAttribute( "retrieve" );
         }
      }
      return 0;
   }

   /**
    * Adds one qualityEvents node that holds a single empty qualityEvent, as a placeholder when no
    * history is found.
    */
   protected void addEmptyNodes( wbDataset source )
   {
      // if we don't have history or are unable to extract the work steps,
      // create empty quality events and quality event nodes for them.

      source.newChild( QUALITY_EVENTS_NODE_NAME ).newChild( QUALITY_EVENT_NODE_NAME );
   }
}
