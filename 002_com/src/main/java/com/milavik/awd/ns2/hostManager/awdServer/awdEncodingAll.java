/*
 * Converts view buffers to and from the host's encoding by delegating to an iEncoding, going
 * through a String in the platform default charset in each direction.
 */
package com.milavik.awd.ns2.hostManager.awdServer;

import com.milavik.awd.ns2.hostManager.iEncoding;
import com.milavik.awd.util.awdError;

public class awdEncodingAll extends awdEncodingBase {

   public awdEncodingAll() {
      super();
   }

   public awdEncodingAll(String hostName){
      super(hostName);
   }

   public awdEncodingAll(iEncoding encoder){
      super(encoder);
   }

   /**
    * Returns null when no iEncoding has been set.
    */
   public byte[] encode(byte[] data) throws awdError {
      if (encoder == null) {
         return null;
      }
      return encoder.stringToBytes(new String(data));
   }

   public byte[] decode(byte[] data) throws awdError {
     if (encoder == null) {
         return null;
      }
      String s = encoder.bytesToString(data);
      return s.getBytes();
   }
   /**
    * Stores the given encoder in the field before converting, so it also applies to later
    * one-argument calls on this object.
    */
   public byte[] encode(byte[] data, iEncoding encoder) throws awdError{
      this.encoder = encoder;
      return encode(data);
   }

   public byte[] decode(byte[] data, iEncoding encoder) throws awdError {
      this.encoder = encoder;
      return decode(data);
   }

}
