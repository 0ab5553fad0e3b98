package com.milavik.awd.ns2.hostManager;

/**
 * Interface for all encoding objects.
 * <p>
 * Intended for use to convert character sets.  A typical installation might be:
 * <ul>
 *   <li>Host uses eastern european characters. ISO8859</li>
 *   <li>AWD uses UTF-8</li>
 *   <li>An iEncoding object that does the translations between the two.</li>
 * </ul>
 *
 * @see com.milavik.awd.util.iLoadable
 * @see iHost
 */

public interface iEncoding
  extends com.milavik.awd.util.iLoadable
{
  /**
   * Convert a set of bytes to a String object.
   *
   * @param data The bytes to convert.
   * @return The resulting String object.
   */
  public String bytesToString( byte[] data );




  /**
   * Convert a String object to a set of bytes.
   * @param data The data to convert.
   * @return The resulting byte array.
   */
  public byte[] stringToBytes( String data );
}
