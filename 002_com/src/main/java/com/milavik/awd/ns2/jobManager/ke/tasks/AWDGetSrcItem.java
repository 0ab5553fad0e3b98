package com.milavik.awd.ns2.jobManager.ke.tasks;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.ViewHelpers;
import com.milavik.awd.ns2.awdHelpers;
import com.milavik.awd.ns2.jobManager.ke.awdTaskBase;
import com.milavik.awd.ns2.lobHelpers;
import com.milavik.awd.util.ArrayListPool;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;
import java.util.ListIterator;

 /** <i>task</i> - task for getting information about an AWD source document.<p>
  *
  * If the attribute "retrieve" exists on a source node, the object associated
  * with the source node will be retrieved into that node and its LOB fields
  * will be loaded.
  *
  */
public class AWDGetSrcItem extends awdTaskBase {

 /** Overriding method for Get Source Item
  */
	protected int awdExecute(wbDataset data, TraceFlag traceFlag) throws awdError {
      String ObjectKey;

      try {
         ArrayList list = ArrayListPool.newArrayList();

         ObjectKey = null;
         // Collects every "source" node under data, at any depth, into a pooled list that is
         // handed back at the end of the method.
         data.childrenByName("source", list, true);

         /*
          * Iterate through the list looking for any sources that have the
          * 'retrieve' flag on
          */
         ListIterator i = list.listIterator();
         while (i.hasNext()) {
            wbDataset SourceItemDS = (wbDataset)i.next();

            // Only sources flagged with a non-blank "retrieve" attribute are fetched; all others
            // stay untouched.
            if (StringHelpers.isBlank(SourceItemDS.getAttribute("retrieve"))) {
               continue;
            }

            /*
             * See if we can find an object key
             */
            ObjectKey = awdHelpers.extractObjectKey(SourceItemDS);

            // A source with no object key gets an error recorded on its own node and is skipped,
            // so one bad source never stops the rest.
            if ((StringHelpers.isBlank(ObjectKey)) && (StringHelpers.isBlank(ObjectKey))) {
               awdError err = new awdError(NOOBJECTKEY);
               if (traceFlag.isOn(8)) {
                  log.log(err, getTaskName());
               }

               SourceItemDS.addError(err, getTaskName());
               continue;
            }

            /*
             * Insert the Object Action
             */
            stdFields.ObjectAction.insertDefaultIfBlank(SourceItemDS, "R");

            // A view failure is recorded on that source and the loop moves on; "retrieve" stays
            // set, so a later run will try it again.
            try {
               /*
                * Use the SourceItem dataset for both
                */
               ViewHelpers.sendView("ViewACBL0011", connection, SourceItemDS, SourceItemDS, "retrieveSourceObject", traceFlag);
            } catch (awdError awde){
               SourceItemDS.addError(awde, getName());
               continue;
            }

            /*
             * Translate any tags into their respective values
             */
            lobHelpers.parseIndexFields(SourceItemDS, host, true);

            /*
             * Delete the ObjectAction
             */
            stdFields.ObjectAction.remove(SourceItemDS);

            /*
             * Get or create the LOB field group for this source item
             */
            wbDataset CreateDS = lobHelpers.getGroup(SourceItemDS, true);

            /*
             * Get the object key from the source item
             */
            ObjectKey = stdFields.ObjectKey.get(SourceItemDS);
            // The key is read again after the view call, because the view writes its reply into
            // the same dataset it was sent.
            lobHelpers.getLOB(connection, CreateDS, ObjectKey, traceFlag);

            /*
             * Don't want this to be tagged later...
             */
            SourceItemDS.removeAttribute("retrieve");
         }

         // The list goes back to the pool only on normal completion; an awdError thrown above
         // leaves it out of the pool.
         ArrayListPool.free(list);
      } catch (awdError awde) {
         throw awde;
      }

      return 0;
	}

}
