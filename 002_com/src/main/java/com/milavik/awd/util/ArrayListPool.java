package com.milavik.awd.util;

import java.util.ArrayList;

/**
 * pools for holding ArrayLists.  Since these objects are used heavily, we use a pool
 * to provide extra objects, or to hold the extra objects.
 */
public class ArrayListPool
{
   /**
    * At most 1000 idle lists are held; extra frees are simply dropped for collection.
    */
   private static final int maxPool = 1000;
   private static final ArrayList[] pool = new ArrayList[maxPool];
   private static int size = 0;

   static public synchronized ArrayList newArrayList()
   {
      if (size == 0)
         return new ArrayList();
      // Pops from the top, and nulls the slot so the pool holds no reference to a list it handed
      // out.
      ArrayList retVal = pool[--size];
      pool[size] = null;
      return retVal;
   }

   static public synchronized void free(ArrayList list)
   {
      if (list != null)
      {
         // Lists are emptied on return, so newArrayList always yields an empty list.
         list.clear();
         if (size < maxPool)
            pool[size++] = list;
      }
   }

   static public synchronized void clear()
   {
      while (size > 0)
         pool[--size] = null;
   }
}
