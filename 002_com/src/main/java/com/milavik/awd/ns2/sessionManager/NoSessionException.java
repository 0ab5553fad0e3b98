/*
 * Reports that no session matches an id, as an awdError whose NOSESSION format takes the id as
 * {0}; SimpleSessionManager throws it when a lookup finds nothing.
 */
package com.milavik.awd.ns2.sessionManager;

import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;

public class NoSessionException extends awdError
{
   public static final awdMessageFormat NOSESSION = new awdMessageFormat("NOSESSION", "No Session for {0} was found.");

   public NoSessionException(String sessionID)
   {
      super(NOSESSION, new Object[]{sessionID}); 
   }
}
