package com.milavik.awd.util;

import com.milavik.awd.util.whiteboard.wbDataset;

/**
 * This class encodes and decodes Base64 strings with Base64 encoding
 */
public class AWDBase64 implements iXMLBinaryEncoder
{
    private String name = "base64";

   public void init(wbDataset initData) throws awdError
   {
      // A blank "name" child keeps the default "base64".
      String tempName = initData.getChildText("name");
      if (StringHelpers.isBlank(tempName) == false)
         name = tempName;
   }

   public String getName()
   {
      return name;
   }

   /**
    * decode a byte array into it's binary representation
    * @param encodedData the byte array to decode
    * @return the byte representation of the passed in data
    */
   public byte[] decode(byte[] encodedData)
   {
      return org.apache.xerces.impl.dv.util.Base64.decode(new String(encodedData));
   }

   /**
    * decode a string into it's binary representation
    * @param encodedData the string to decode
    * @return the byte representation of the passed in string
    */
   public byte[] decode(String encodedData)
   {
      return org.apache.xerces.impl.dv.util.Base64.decode(encodedData);
   }

   /**
    * encode a byte array into it's string representation
    * @param source the byte array to encode
    * @return the string representation of the passed in bytes
    */
   public String encode(byte[] source)
   {
      return org.apache.xerces.impl.dv.util.Base64.encode(source);
   }
}
