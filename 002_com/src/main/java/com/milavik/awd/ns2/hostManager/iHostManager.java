package com.milavik.awd.ns2.hostManager;

import com.milavik.awd.util.awdError;

/**
 * Interface for all Host Manager classes.
 */
public interface iHostManager
  extends com.milavik.awd.util.iLoadable
{
  /**
   * Error: "The host {0} is not defined."
   */
  public final static com.milavik.awd.util.awdMessageFormat NOHOST =
    new com.milavik.awd.util.awdMessageFormat( "NOHOST",
                                                  "The host {0} is not defined." );

  /**
   * Error: "The requested host does not support anonymous requests."
   */
  public final static com.milavik.awd.util.awdMessageFormat NOANON =
    new com.milavik.awd.util.awdMessageFormat( "NOANON",
                                                  "The requested host does not support anonymous requests." );


  /**
   * Get an iConnection for the specified host and user ID.
   * <p>
   * The implementor of this interface should first search the list of
   * connections.  If a connection is found, then return it.
   * <p>
   * If a connection is not found, then a new connection should be
   * created and added to the list of connections.
   * <p>
   * If the requested host cannot be located or a connection cannot be
   * created then a error should be thrown.
   *
   * @param host     The host name.
   * @param userID   The user ID.
   * @return  An iConnection object for the host.
   * @throws awdError can be many things.
   */
  public iConnection getConnection( String host,
                                    String userID )
    throws awdError;




  /**
   * Drop a connection from the list.
   *
   * @param host  The host name.
   * @param userID The user ID
   */
  public void dropConnection( String host, String userID );




  /**
   * Add a host object to the list.
   *
   * @param host The iHost to add.
   */
  public void addHost( iHost host );




  /**
   * Set the specified host as the default.
   *
   * @param host The Host to set.
   */
  public void setDefaultHost( iHost host );




  /**
   * Get the default host.
   *
   * @return The Host object for the default host.
   */
  public iHost getHost();




  /**
   * Get the specified host.
   *
   * @param host    The name of the host.
   * @return the Host object for the host.
   */
  public iHost getHost( String host );




  /**
   * Get an iterator of the host list.
   *
   * @return an Iterator of iHosts.
   */
  public java.util.Iterator iterateHosts();




  /**
   * Retrieve an array of all of the connections in the cache.
   *
   * @return iConnection[] of all connections managed by the host manager.
   */
  public iConnection[] connections();

}
