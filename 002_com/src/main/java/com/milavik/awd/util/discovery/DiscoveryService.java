/*
 * Holds one discoverable service as a service number plus string key/value pairs, and converts it
 * to and from the UDP reply format. That format is a two-byte signature, a two-byte service
 * number, then key=value entries separated by newlines. A responder caches the encoded reply and
 * rebuilds it lazily after setValue; a query decodes each reply with the packet constructor.
 * queryServices sends a request without the Discovery singleton, using the caller's multicast flag
 * or address.
 */
package com.milavik.awd.util.discovery;

import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DiscoveryService extends DiscoveryBase {

  private Map values = new HashMap();
  private int serviceNumber;

  /**
   * The cached encoded reply; null means it must be built again.
   */
  DatagramPacket response = null;

  public DiscoveryService(int serviceNumber) {
    this.serviceNumber = serviceNumber;
  }

  public DiscoveryService(int serviceNumber, Map initalValues) {
    this.serviceNumber = serviceNumber;
    values.putAll(initalValues);
  }

  public DiscoveryService(DatagramPacket info) {
    int size = info.getLength();
    // Packets under four bytes leave service number 0 and no values.
    if( size < 4 ) {
    	log.debug(new StringBuffer("Invalid data size (").append(size).append(") in DiscoveryService constructor.").toString());
    	return;
    }

    byte[] buf = info.getData();
    serviceNumber = ( byteToInt(buf[2]) << 8) + byteToInt(buf[3]);
    // Everything after the four header bytes is decoded as text and handed to loadMap to fill the
    // values.
    String data = new String(buf, 4, size-4);
    values.clear();
    StringHelpers.loadMap(data,values);
  }

  public synchronized void setValue(String key, String value) {
    values.put(key,value);
    // Drops the cached reply so the next respond encodes the new value.
    response = null;
  }

  public String getValue(String key) {
    return (String)values.get(key);
  }

  public int getServiceNumber() {
  	return serviceNumber;
  }

  public Set getKeys() {
    return values.keySet();
  }

  public synchronized void buildResponse() {
    // Create the buffer that is used to respond to service requests.
    try {
	    ByteArrayOutputStream outArray = new ByteArrayOutputStream(4096);
	    DataOutputStream out = new DataOutputStream(outArray);
	
	    out.writeShort(packetSignature);
	    out.writeShort(serviceNumber);
	
	    // out.writeBytes such that we loose the high 8 bits of each character
	    boolean first = true;
	    Iterator iter = values.entrySet().iterator();
	    while( iter.hasNext() ) {
	    	Map.Entry item = (Map.Entry)iter.next();
	    	String key = (String)item.getKey();
	    	String value = (String)item.getValue();
	    	if( first ) {
	    		first = false;
	    	}
	    	else out.writeByte('\n');
	    	out.writeBytes(key);
	    	out.writeByte('=');
	    	out.writeBytes(value);
	    }
	    out.close();
	
	    byte[] buffer = outArray.toByteArray();
	    response = new DatagramPacket(buffer, buffer.length);
    }
    catch( Exception e ) {
    	log.unanticipatedException(e,"DiscoveryService::buildResponse");
    	// A failed build leaves no cached reply, and respond then sends nothing.
    	response = null;
    }
  }

  /**
   * Synchronized because the cached packet is shared. Setting its address and port and sending
   * must not interleave with another reply or with a rebuild.
   */
  public synchronized void respond(DatagramSocket socket, InetAddress toAddress, int toPort) {
  	if( response == null ) {
  		buildResponse();
  		if( response == null ) return;
  	}
    response.setAddress(toAddress);
    response.setPort(toPort);
    try {
			socket.send(response);
		} catch (IOException e) {
			log.log(e,"DiscoveryService::respond");
		}
  }

  public static ArrayList queryServices(boolean multicast, int service, String mask, String extra) {
    ArrayList list = new ArrayList();
    try {
    	DatagramSocket socket;
    	InetAddress address;
			if (multicast) {
				MulticastSocket s = new MulticastSocket();
				address = InetAddress.getByName(groupAddress);
				s.joinGroup(address);
				socket = s;
			} else {
				socket = new DatagramSocket();
				// The mask is used exactly as given, with no default when it is blank.
				address = InetAddress.getByName(mask);
			}
	
			ByteArrayOutputStream outArray = new ByteArrayOutputStream(1024);
			DataOutputStream out = new DataOutputStream(outArray);
	
			out.writeShort(packetSignature);
			out.writeShort(service);
			out.writeShort((short) socket.getLocalPort());
			if (!StringHelpers.isBlank(extra)) out.writeBytes(extra);
	
			out.close();
	
			byte[] buffer = outArray.toByteArray();
	
			DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, groupPort);
	
			socket.send(request);
	
			// Replies are gathered until one 500 ms wait passes with none. That timeout closes the
			// socket and returns the list.
			socket.setSoTimeout(500);
	
			byte buf[] = new byte[4096];
	
	    try {
	      while (true) {
	        DatagramPacket response = new DatagramPacket(buf,buf.length);
	        socket.receive(response);

	        // Build a discovery service out of the buffer and store it in the
	        // collection
	        DiscoveryService serv = new DiscoveryService(response);
	        list.add(serv);
	      }
	    }
	    catch (InterruptedIOException e) {
	      socket.close();
	    }
		} catch (Exception e) {
			log.log(e, "DiscoveryService::queryServices");
		}
		return list;
	}
  
}
