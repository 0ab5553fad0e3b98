/*
 * Keeps session objects in a map under generated ids, tracking when each was last used and whether
 * it is in use. newSession stores an entry and returns its id. getSession and releaseSession
 * refresh the entry's time and set or clear its active flag, and activeSessions moves by one only
 * when that flag actually changes. run loops without end, dropping entries idle past timeOut, so
 * it needs a thread of its own.
 */
package com.milavik.awd.ns2.sessionManager.SimpleSession;

import com.milavik.awd.ns2.sessionManager.ExpiredSessionException;
import com.milavik.awd.ns2.sessionManager.NoSessionException;
import com.milavik.awd.ns2.sessionManager.iSession;
import com.milavik.awd.ns2.sessionManager.iSessionManager;
import com.milavik.awd.util.SafeCount;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SimpleSessionManager implements iSessionManager, Runnable
{
   /**
    * Single calls on this map are thread-safe, but iterating its views needs a lock on the map
    * itself, which run takes.
    */
   protected Map sessionList = Collections.synchronizedMap(new HashMap());
   protected long nextSession = 1;
   /**
    * Idle limit in milliseconds, 900000 being 15 minutes; init may replace it from the timeout
    * setting.
    */
   protected long timeOut = 900000;
   protected SafeCount activeSessions = new SafeCount();
   protected Thread checker = null;
   private final SecureRandom idRandom = new SecureRandom();

   private class SessionInfo
   {
      SessionInfo()
      {
      }

      protected long timeStart = System.currentTimeMillis();
      protected long timeLast = timeStart;
      protected boolean active = true;
      protected iSession session;
      protected String id;
   }

   /**
    * Synchronized so each caller gets a distinct counter value; the id is that counter, a dash,
    * then a 130-bit random number in base 32 of up to 26 digits.
    */
   synchronized protected String nextID()
   {
      return new StringBuffer(String.valueOf(nextSession++)).append('-').append(new BigInteger(130, idRandom).toString(32)).toString();
   }

   public String newSession(iSession session)
   {
      try
      {
         SessionInfo sess = new SessionInfo();
         sess.id = nextID();
         sess.session = session;
         activeSessions.increment();
         sessionList.put(sess.id, sess);
         return sess.id;
      }
      catch (Exception e)
      {
         log.log(e, "SingleServerManager::newSession().");
         // Any failure is logged and reported to the caller as a null id.
         return null;
      }
   }

   public iSession getSession(String sessionID) throws NoSessionException, ExpiredSessionException
   {
      SessionInfo sess = (SessionInfo)sessionList.get(sessionID);
      if (sess == null)
         throw new NoSessionException(sessionID);
      sess.timeLast = System.currentTimeMillis();
      // The flag guard lets repeated gets raise the active count only once.
      if (!sess.active)
      {
         sess.active = true;
         activeSessions.increment();
      }
      return sess.session;
   }

   public void releaseSession(String sessionID) throws NoSessionException
   {
      SessionInfo sess = (SessionInfo)sessionList.get(sessionID);
      if (sess == null)
         throw new NoSessionException(sessionID);
      sess.timeLast = System.currentTimeMillis();
      if (sess.active)
      {
         sess.active = false;
         activeSessions.decrement();
      }
   }

   public void deleteSession(String sessionID) throws NoSessionException
   {
      SessionInfo sess = (SessionInfo)sessionList.get(sessionID);
      if (sess == null)
         throw new NoSessionException(sessionID);
      sessionList.remove(sessionID);
      if (sess.active)
         activeSessions.decrement();
   }

   public int activeSessionCount()
   {
      return activeSessions.getCount();
   }

   public int currentSessionCount()
   {
      return sessionList.size();
   }

   public void init(wbDataset initData) throws awdError
   {
      try
      {
         String strTO = initData.get("timeout");
         // A missing or empty value keeps the current limit; a non-numeric value throws, is logged
         // by the catch below, and leaves the limit unchanged.
         if (strTO != null && strTO.length() > 0)
            timeOut = Long.parseLong(strTO);
         log.debug(new StringBuffer("SessionMgr: timeout set to ").append(timeOut).toString());
      }
      catch (Exception e) {log.log(e, "SimpleSessionManager::init");}
   }

   public String getName()
   {
      return "Simple Session Manager";
   }

   // periodically drops sessions that have been idle longer than the timeout
   public void run()
   {
      try
      {
         while (true)
         {
            try
            {
               // Passes run every 300000 ms (five minutes), so a session may outlive the limit by
               // up to that long.
               Thread.sleep(300000);
               long now = System.currentTimeMillis();
               synchronized (sessionList)
               {
               Iterator i = sessionList.values().iterator();
               while (i.hasNext())
               {
                  SessionInfo sess = (SessionInfo)i.next();
                  // With the default limit, a session last touched 960000 ms ago is removed, while
                  // one touched 600000 ms ago stays.
                  if (now - sess.timeLast > timeOut)
                     i.remove();
               }
               }
            }
            catch (Exception e) {}
         }
      }
      catch (Exception e) {log.log(e, "SimpleSessionManager::run");}
   }
}
