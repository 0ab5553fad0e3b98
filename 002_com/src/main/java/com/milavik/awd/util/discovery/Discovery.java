/*
 * Runs one UDP discovery responder per JVM and sends discovery queries. init creates the single
 * instance. That instance binds a socket to the group port, joins the multicast group or picks a
 * broadcast address, registers a service-0 record holding this host's IP and starts a daemon
 * thread in run. The thread reads each request's signature, service number and reply port, and
 * every registered service that matches sends its cached response. sendQuery sends a request from
 * a fresh socket and collects replies until 500 ms pass with none; addService and removeService
 * change the set that is answered.
 */
package com.milavik.awd.util.discovery;

import com.milavik.awd.util.ArrayListPool;
import com.milavik.awd.util.NetHelpers;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Discovery extends DiscoveryBase implements Runnable {

  public static final awdMessageFormat DSCSOCKET = new awdMessageFormat("DSCSOCKET",
  "An exception occurred when the AWD/Discovery facility was binding to socket.  Multicast ? {0}, {1} : {2}.");

  public static final awdMessageFormat DSCMULTI = new awdMessageFormat("DSCMULTI",
  "An exception occurred when the AWD/Discovery facility was binding to the multicast socket.  {0} : {1}.");

  public static final awdMessageFormat DSCNOHOST = new awdMessageFormat("DSCNOHOST",
  "An unknown host exception occurred getting the local ip address.");

  private InetAddress addressMask = null; // The address used for multicast/broadcast
  private List services =
    Collections.synchronizedList(new ArrayList());
  private MulticastSocket socket = null;
  private boolean multicast = false;
  /**
   * Cleared by shutdown. run checks it only after each receive returns.
   */
  private boolean running = true;

  private static Discovery myInstance = null;

  public static Discovery init(boolean multicast, String mask)
    throws awdError {
  	// Later calls return the existing instance and ignore their arguments.
  	if( myInstance == null ) {
  		myInstance = new Discovery(multicast,mask);
  	}
  	return myInstance;
  }

  private Discovery(boolean multicast, String mask)
    throws awdError {
    try {
      // Create the socket used to send and receive
      this.multicast = multicast;
      socket = new MulticastSocket(groupPort);
      if (multicast) {
        // Pre-create the address
        addressMask = InetAddress.getByName(groupAddress);
        // Join the 'group'
        InetAddress group = InetAddress.getByName(groupAddress);
        socket.joinGroup(group);
      }
      else {
        // With no mask, requests go to the limited broadcast address.
        if( StringHelpers.isBlank(mask) ) mask = "255.255.255.255";
        addressMask = InetAddress.getByName(mask);
      }

      // Create a record 'this' discovery server
      DiscoveryService me = new DiscoveryService(0);
      me.setValue("ip",NetHelpers.myIP());

      // Pre-build the response for the 'a JVM exists' where service = 0
      me.buildResponse();
      // added to this instance's list: myInstance is only set once the constructor returns
      services.add(me);

      // Start thread for sending/receiving
      Thread thread = new Thread(this);
      // Daemon, so this blocking thread never keeps the JVM from exiting.
      thread.setDaemon(true);
      thread.start();
    }
    catch (UnknownHostException e) {
      throw new awdError(DSCNOHOST);
    }
    catch (SocketException e) {
      throw new awdError(DSCSOCKET, new Object [] { new Boolean(multicast),
                                                    addressMask,
                                                    new Integer(groupPort)});
    } catch (IOException e) {
      throw new awdError(DSCMULTI, new Object [] { groupAddress,new Integer(groupPort)});
    } catch (Exception e) {
      throw new awdError(e, "Discovery::Discovery");
    }
  }

  public static void addService(DiscoveryService newService) {
  	// Before init, or after shutdown, a registration is dropped without notice.
  	if( myInstance != null ) {
  		myInstance.services.add(newService);
  	}
  }

  public static void removeService(DiscoveryService serv) {
  	if( myInstance != null ) {
	    // DiscoveryService does not override equals, so this finds the very object that was added.
	    int idx = myInstance.services.indexOf(serv);
	    if (idx != -1) myInstance.services.remove(idx);
  	}
  }

  public void run() {
    // Requests longer than 256 bytes are cut to fit; only the first six bytes are read.
    byte[] reqBuf = new byte[256];
    DatagramPacket request = new DatagramPacket(reqBuf,reqBuf.length);
    while (running) {
      try {
        // Zero makes receive block until a packet arrives.
        socket.setSoTimeout(0);
        socket.receive(request);
        InetAddress sender = request.getAddress();
        byte[] buf = request.getData();
        int size = request.getLength();
        // Shorter packets cannot hold the six-byte header of signature, service and reply port.
        if (size < 6) continue;

        // Extract the first two bytes - signature
        // Extract the second two bytes as the service number.
        // Extract the third two bytes are the port to return the ip info to
        int signature = (byteToInt(buf[0]) << 8) + byteToInt(buf[1]);
        int service = (byteToInt(buf[2]) << 8) + byteToInt(buf[3]);
        // Bytes are read big-endian as unsigned values, matching writeShort. A reply port of 50000
        // arrives as 0xC3 0x50 and becomes 195*256+80 = 50000.
        int port = (byteToInt(buf[4]) << 8) + byteToInt(buf[5]);

        // Is this a packet we send?
        if (signature != packetSignature) continue;

        // Respond with any registered services...
        int nItems = services.size();
        for (int i = 0; i < nItems; i++) {
          DiscoveryService serv = (DiscoveryService)(services.get(i));
          // A query for -1 is written by writeShort as 0xFFFF and read back here as 65535, which
          // matches every service. Any other value is answered only by a service with an equal
          // number.
          if (service == -1 || service == serv.getServiceNumber() ||
              service == 65535) {
            // Respond - pass the socket along
            serv.respond(socket, sender, port);
          }
        }
      } catch (Exception e) {
      	log.log(e,"Discovery::run");
      }
    }
  }

  private DatagramSocket createSocket(boolean server)
    throws awdError {
    try {
			if (multicast) {
				// Create a multicast socket
				MulticastSocket s;
				if (server) {
					s = new MulticastSocket(groupPort);
				} else {
					// Client sockets take any free port, which sendQuery writes into the request
					// as the reply port.
					s = new MulticastSocket();
				}
				// Join the 'group'
				InetAddress group = InetAddress.getByName(groupAddress);
				s.joinGroup(group);
				return s;
			} else {
				if (server) {
					// Create the socket used to send and receive
					return new DatagramSocket(groupPort, InetAddress.getByName("255.255.255.255"));
				} else {
					return new DatagramSocket();
				}
			}
    } catch (SocketException e) {
      throw new awdError(DSCSOCKET, new Object [] { new Boolean(multicast),
                                                    addressMask,
                                                    new Integer(groupPort)});
    } catch (IOException e) {
      throw new awdError(DSCMULTI, new Object [] { addressMask,
                                                   new Integer(groupPort)});
    }
  }

  public static ArrayList queryServices(int service, String extra) {
    ArrayList list = new ArrayList();
    // Returns an empty list until init has run.
    if( myInstance != null ) myInstance.sendQuery(service,extra,list);
    return list;
  }
  
  public void shutdown() {
  	try {
	    ArrayList services = ArrayListPool.newArrayList();
	    if( myInstance != null ) {
			  running = false;
		    // This query goes to the group port that run listens on, so the blocked receive
		    // returns and the loop can see that running is false. myInstance is then cleared, so
		    // the static methods become no-ops.
		    myInstance.sendQuery(-1,null,services);
		    myInstance = null;
	    }
	    ArrayListPool.free(services);
  	}
  	catch( Exception e ) {
  		log.log(e,"Discovery::shutdown");
  	}
  }

  public ArrayList sendQuery(int service, String extra, ArrayList list) {
  	try {
	    DatagramSocket socket = createSocket(false);
	
	    // Create the packet for requesting service info...
	    ByteArrayOutputStream outArray = new ByteArrayOutputStream(1024);
	    DataOutputStream out = new DataOutputStream(outArray);
	
	    out.writeShort(packetSignature);
	    out.writeShort(service);
	    // Only the low 16 bits are written. Responders read them back unsigned, so ports above
	    // 32767 still come through intact.
	    out.writeShort((short) socket.getLocalPort());
	    if (!StringHelpers.isBlank(extra)) out.writeBytes(extra);
	
	    out.close();
	
	    byte[] buffer = outArray.toByteArray();
	
	    DatagramPacket request = new DatagramPacket(buffer, buffer.length,
	                                                addressMask, groupPort);
	    socket.send(request);
	
	    // Each receive waits up to 500 ms. The first wait with no reply throws
	    // SocketTimeoutException, an InterruptedIOException, which ends collection.
	    socket.setSoTimeout(500);
	
	    byte buf[] = new byte[4096];
	
	    try {
	      while (true) {
	        // Reusing buf is fine because the DiscoveryService constructor copies the bytes into a
	        // String before the next receive.
	        DatagramPacket response = new DatagramPacket(buf,buf.length);
	        socket.receive(response);

	        // Build a discovery service out of the buffer and store it in the
	        // collection
	        DiscoveryService serv = new DiscoveryService(response);
	        list.add(serv);
	      }
	    }
	    catch (InterruptedIOException e) {
	      log.log(e,"Discovery::sendQuery");
	      socket.close();
	    }
  	}
  	catch( Exception e ) {
  		// Any other failure returns whatever replies were gathered up to that point.
  		log.log(e,"Discovery::sendQuery");
  	}

    return list;
  }

  public static Discovery getInstance() {
  	return myInstance;
  }
  
}
