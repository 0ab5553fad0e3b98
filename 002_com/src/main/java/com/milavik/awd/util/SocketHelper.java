package com.milavik.awd.util;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

/**
 * Some use RMI in environments with clustered boxes.  When an RMI server
 * binds itself into RMI, it pushes out a stub that will be pushed around
 * the networkand the clients will connect to the stub to receive business
 * from your server object.  In certain clustered environments, a box has
 * two IP addresses (one for inter-server communication, another for local
 * intranet communication).  You may want the Port for the RMI service to be
 * listening ONLY on an Intranet IP (meaning an external client would only
 * have access to that RMI service through a gateway server, unable to access
 * anything other than the intranet IP and PORT).  If you build your server
 * object using this SocketHelper, the server ONLY binds to the IP(s) you
 * indicate.  Clients are provided with the same Socket factory so they can
 * talk back to the servers that have an attached socket factory (people
 * using standard sockets are not affected).
 */
public class SocketHelper extends RMISocketFactory implements Serializable {
  InetAddress ipInterface = null;

  /**
   * Server sockets are bound only to this address.
   */
  public SocketHelper(InetAddress ipInterface) {
    this.ipInterface = ipInterface;
  }

  public ServerSocket createServerSocket(int port) {
	  ServerSocket serverSocket = null;
	  try  {
	      // Uses a backlog of 50. On failure the error is logged and null is returned.
	      serverSocket = new ServerSocket(port, 50, ipInterface);
	  }
	  catch(Exception e)  {
		  awdError err = new awdError(e, "SocketHelper::createServerSocket");
		  log.log(err, "SocketHelper::createServerSocket");
	  }
	  return serverSocket;
  }

  public Socket createSocket(String host, int port) {
	  Socket socket = null;
	  try  {
	      // The host argument is ignored; the connection goes to ipInterface on the given port.
	      socket = new Socket(ipInterface, port);
	  }
	  catch(Exception e)  {
		  awdError err = new awdError(e, "SocketHelper::createSocket");
		  log.log(err, "SocketHelper::createSocket");
	  }
      return socket;
  }

  /**
   * Any two instances count as equal whatever their address, which matters to RMI when it compares
   * socket factories.
   */
  public boolean equals(Object that) {
    if (that == null || that.getClass() != this.getClass())
      return false;
    return true;
  }
}
