package com.milavik.awd.ns2.hostManager;

import com.milavik.awd.util.awdError;

/**
 * Interface to all AWD connection classes.
 * <p>
 * This is the interface to all AWD connection classes.  The connection
 * objects manage the details of the low level connections that are
 * dependent upon the connection type.
 */
public interface iConnection
  extends com.milavik.awd.util.iAgingItem
{

  /**
   * Retrieve the connection key.
   *
   * @return the connection key.
   */
  public String getKey();




  /**
   * Retrieve the user name used to initialize the connection.
   *
   * @return the user name
   */
  public String getUser();




  /**
   * Retrieve the name of the host.
   *
   * @return the host name
   */
  public String getHostName();




  /**
   * Send a request to a host to fill a request.
   *
   * @param request The request to send.
   * @throws awdError in the case of a communications error.
   */
  public void send( Request request )
    throws awdError;




  /**
   * Break the connection.
   */
  public void breakConnection();




  /**
   * Is this connection a proxy connection.
   *
   * @return true, false
   */
  public boolean isProxy();




  /**
   * Notify the connection that it has timed out.
   */
  public void timedOut();




  /**
   * Retrieive the number of requests handled by the connection.
   *
   * @return The number of requests handled by the connection.
   */
  public int numberRequests();




  /**
   * Retrieve the number of bytes sent to the host.
   *
   * @return the number of bytes sent.
   */
  public int bytesSent();




  /**
   * Retrieve the number of bytes received from the host.
   *
   * @return the number of bytes received.
   */
  public int bytesReceived();




  /**
   * Retrieve the timestamp of the last request.
   *
   * @return the timestamp of the last request in System time form.
   */
  public long lastActivity();




  /**
   * Retrieve the persistent flag value.
   *
   * @return true, false
   */
  public boolean isPersistent();

}
