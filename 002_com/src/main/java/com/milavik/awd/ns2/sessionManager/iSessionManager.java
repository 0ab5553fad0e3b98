package com.milavik.awd.ns2.sessionManager;

import com.milavik.awd.util.iLoadable;

/**
 * Sessions are handed out by string id and tracked as active or inactive, apart from the total
 * count.
 */
public interface iSessionManager extends iLoadable
{
   /**
    * submit a session object to be managed
    * @param session The session object to be managed
    * @return a unique string identifier to retreive the session at a later time
    */
   public String newSession(iSession session);
   
   /**
    * Gets the session, and increments the reference count
    * @param sessionID the id of the object to retreive
    * @return the object
    * @throws NoSessionException if no object for that id is available.
    * @throws ExpiredSessionException if this object has expired
    */
   public iSession getSession(String sessionID) throws NoSessionException, ExpiredSessionException;

   /**
    * decrement the object reference count
    * @param sessionID the id to be released
    * @throws NoSessionException if the sessionid is bogus
    */
   public void releaseSession(String sessionID) throws NoSessionException;

   /**
    * remove the object from the list of objects
    * @param sessionID the session to drop
    * @throws NoSessionException if the sessionid is bogus
    */
   public void deleteSession(String sessionID) throws NoSessionException;

   /**
    * gets the number of active sessions
    * @return the number of active sessions
    */
   public int activeSessionCount();
   
   /**
    * gets the total number of sessions
    * @return the total number of sessions
    */
   public int currentSessionCount();
}
