/*
 * Abstract base that holds the iEncoding used by subclasses. It can be built without one, with one
 * taken from a named host looked up through Core.comms, or with one passed in directly. All four
 * default encode/decode methods return null.
 */
package com.milavik.awd.ns2.hostManager.awdServer;

import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.hostManager.iEncoding;
import com.milavik.awd.util.awdError;

public abstract class awdEncodingBase implements iVSEncoding{
   public static final int REQUEST_HEADER_LENGTH = 23;
   public static final int RESPONSE_HEADER_LENGTH = 27;

   protected iEncoding encoder;

   public awdEncodingBase() {
   }

   public awdEncodingBase(String hostName){
      // The named host must be registered and be an awdHost for the cast and the getEncoder call
      // to succeed.
      awdHost myHost = (awdHost)Core.comms.getHost(hostName);
      encoder = myHost.getEncoder();

   }

   public awdEncodingBase(iEncoding encoder){
      this.encoder = encoder;
   }

   /**
    * Subclasses such as awdEncodingAll override these; the base forms do no conversion.
    */
   public byte[] encode(byte[] data) throws awdError {
      return null;
   }

   public byte[] decode(byte[] data) throws awdError{
      return null;
   }

   public byte[] encode(byte[] data, iEncoding encoder) throws awdError{
      return null;
   }

   public byte[] decode(byte[] data, iEncoding encoder) throws awdError{
      return null;
   }
}
