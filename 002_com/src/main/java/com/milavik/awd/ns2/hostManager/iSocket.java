package com.milavik.awd.ns2.hostManager;

import com.milavik.awd.ns2.hostManager.awdServer.awdConnection;
import com.milavik.awd.util.awdError;

/**
 * Interface for socket objects.
 * <p>
 * Implemented to provide an interface the comms manager so it can handle
 * multiple socket types and still behave as expected.
 */

public interface iSocket
{
  /**
  * Send a request to a host.
  * <p>
  * A socket object is taken from the super-connection and ued to send the
  * information to the host.
  * @param request The view request to send to the host.
  * @throws awdError can be any number of errors.
  */
  public void send( Request request )
      throws awdError;

  /**
   * Initialize the socket.  If there is no socket to initialize then
   * this routine must initialize a new socket.
   *
   * @param connection awdConnection object using this socket.
   * @throws CommInitException if there is a problem with the input passed to this
   *         method or if there is an error establishing a connection with the host.
   */

  public void init(awdConnection connection) throws CommInitException;

   /**
   * Return true if Socket is not In Use.
   * <p>
   * @return boolean.
   */

  public boolean isFree();


   /**
   * Close the connection to the host.
   * <p>
   */

   public void free();


  /**
   * Retrieve a socket object from the pool.
   * <p>
   * Retrieve a socket object from the pool.  If none are available then wait
   * for a socket to become available.
   * <p>
   * @return boolean.
   */
   public boolean get();


  /**
   * Close the connection to the host.
   * <p>
   */

   public void close() throws java.io.IOException;

}
