/*
 * Reports that a session has expired, as an awdError built from the EXPSESSION format with the
 * session id filling its {0} placeholder.
 */
package com.milavik.awd.ns2.sessionManager;

import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;

public class ExpiredSessionException extends awdError
{
   public static final awdMessageFormat EXPSESSION = new awdMessageFormat("EXPSESSION", "The Session for {0} has expired.");

   public ExpiredSessionException(String sessionID)
   {
      super(EXPSESSION, new Object[]{sessionID}); 
   }
}
