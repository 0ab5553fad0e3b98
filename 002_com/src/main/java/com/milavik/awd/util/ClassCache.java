package com.milavik.awd.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This class provides a cache for Classes used by loaders, so that they can be reused multiple times.
 */
public class ClassCache
{
   private Map classList = Collections.synchronizedMap(new HashMap());

   public Object newClass(String className) throws
      ClassNotFoundException, InstantiationException, IllegalAccessException
   {
      // Classes are cached by name, so each name is looked up with Class.forName only once; every
      // call still creates a new instance.
      Class c = (Class)classList.get(className);
      if (c == null)
      {
         c = Class.forName(className);
         // Two threads may both miss and both load; the later put wins, which is harmless since
         // forName gives the same class.
         classList.put(className, c);
      }
      return c.newInstance();
   }

   /**
    * Removing an entry makes the next newClass call look the class up again.
    */
   public void purgeClass(String className)
   {
     classList.remove(className);
   }

   public void purgeAllClasses()
   {
      classList.clear();
   }
}
