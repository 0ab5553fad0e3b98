/*
 * Holds the packet signature, group address and port shared by discovery code; byteToInt maps byte
 * -56 to 200.
 */
package com.milavik.awd.util.discovery;

public class DiscoveryBase {

  public static final short packetSignature = (short)23130;
  public static final String groupAddress = "230.43.42.41";
  public static final int groupPort = 12846;

  public static int byteToInt(byte b) {
    int val = (int) b;
    return val < 0 ? val + 256 : val;
  }
}
