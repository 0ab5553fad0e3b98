/*
 * Fetches the default data values for one named key through view ViewACBL0091 and caches them,
 * doing the fetch once per object. getValues first asks with process code DNLIST for the key's
 * entities. It then sends one GET for each listed data name and stores each dataValue under the
 * host alias of that name. Later calls return the cache.
 */
package com.milavik.awd.util;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.ViewHelpers;
import com.milavik.awd.ns2.hostManager.iConnection;
import com.milavik.awd.ns2.hostManager.iHost;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;

/**
 * this class stores the information about the default entities and keys used in an AWD system
 */
public class EntityKey
{
   private String name = null;
   /**
    * Set only after every lookup succeeds, so after a thrown error the next call repeats the whole
    * sequence.
    */
   private boolean loaded = false;
   /**
    * getValues returns this map itself, so all callers share it.
    */
   private HashMap values = new HashMap();
   private TraceFlag trace;

   public String getName()
   {
      return name;
   }

   public EntityKey (String keyName, TraceFlag trace)
   {
      name = keyName;
      this.trace = trace;
   }

   public HashMap getValues(iHost host, iConnection connection) throws awdError
   {
      if (loaded)
         return values;

      wbDataset tempDataset = new wbDataset();
      stdFields.DefaultKey.set(tempDataset, getName());
      stdFields.ProcessCode.set(tempDataset, "DNLIST");
      try
      {
         // One dataset carries the request and receives the reply, whose entityDefault children
         // drive the loop below.
         ViewHelpers.sendView("ViewACBL0091", connection, tempDataset, tempDataset, "EntityKey::getValues()", trace);
      }
      catch(awdError ae)
      {
         log.log(ae, getName());
         throw ae;
      }

      // now get all of the entities for this key, and their values
      ArrayList entity = ArrayListPool.newArrayList();
      tempDataset.childrenByName("entityDefault", entity, true);
      for (ListIterator entities=entity.listIterator(); entities.hasNext();)
      {
         wbDataset temp1 = (wbDataset)entities.next();
         String dataName = temp1.getChildText("entityDataName");
         wbDataset temp2 = new wbDataset();
         stdFields.DefaultKey.set(temp2, getName());
         stdFields.DataName.set(temp2, dataName);
         stdFields.ProcessCode.set(temp2, "GET");
         try
         {
            ViewHelpers.sendView("ViewACBL0091", connection, temp2, temp2, "EntityKey::getValues()", trace);
         }
         catch(awdError ae)
         {
            log.log(ae, getName());
            throw ae;
         }
         // If two data names share an alias, the later value replaces the earlier one.
         values.put(host.getAlias(dataName), temp2.getChildText("dataValue"));
      }
      ArrayListPool.free(entity);

      loaded = true;
      return values;
   }
}
