package com.milavik.awd.ns2.hostManager;

import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;

/**
 * The manager Class for Hosts.
 * <p>
 * The Host Manager is the place to obtain a connection to a host.  It will
 * create the connection as needed, using the specified Host object.
 *
 * <table border="1">
 *   <tr>
 *     <td colspan="2" bgcolor="#CCCCCC"><b>CONFIG: (config.xml)</b></td>
 *   </tr>
 *   <tr>
 *     <td>sleep</td>
 *     <td>
 *         The number of seconds to sleep between dead socket checks.
 *         [default=300]
 *       </td>
 *   </tr>
 *   <tr>
 *     <td>timeout</td>
 *     <td>
 *         The number of seconds of inactivity before a connection is
 *         considered to be dead.
 *         [default=900]
 *     </td>
 *   </tr>
 * </table>
 *
 * @see com.milavik.awd.ns2.Core
 * @see iConnection
 * @see iHost
 */
public class HostManager
    implements iHostManager
{
  /** Local name of timeout parameter. */
  public static final String paramTimeout       = "timeout";

  /** Default connection timeout value in seconds. */
  public static final int    defaultTimeout     = 60 * 15;

  /** Local name of sleep parameter. */
  public static final String paramSleep         = "sleep";

  /** Default Connection check sleep value in seconds. */
  public static final int    defaultSleep       = 60 * 5;

  /**
   * The list of hosts we manage.
   */
  protected java.util.Map    hostList           = new java.util.HashMap();

  /**
   * The default host.
   */
  protected iHost            defaultHost        = null;

  /**
   * The list of communications objects we manage.
   * <p>
   * The key is host and user (host:userid).
   */
  protected com.milavik.awd.util.AgingMap commList =
    null;

  /**
   * Message: "Getting connection for host {0}, user {1}."
   */
  public final static awdMessageFormat GETCONN =
    new awdMessageFormat( "GETCONN",
                          "Getting connection for host {0}, user {1}." );

  /**
   * Message: "Creating connection for host {0}, user {1}."
   */
  public final static awdMessageFormat NEWCONN =
    new awdMessageFormat( "NEWCONN",
                          "Creating connection for host {0}, user {1}." );

  /**
   * Message: "Returning existing connection for host {0}, user {1}."
   */
  public final static awdMessageFormat OLDCONN =
    new awdMessageFormat( "OLDCONN",
                          "Returning existing connection for host {0}, user {1}." );

  /**
   * Add a communications object to the list.
   * @param key The communications object's key.
   * @param comm The iConnection to add.
   */
  protected void addConnection( String key, iConnection comm )
  {
    // commList exists only after init has run. Keys are built by makeKey in the form
    // "host:userid".
    commList.put( key, comm );
  }




  /**
   * Remove a communications object from the list.
   * @param key The communications object's key.
   * @return The iConnection removed or null if not found.
   */
  protected iConnection removeConnection( String key )
  {
    // Removing an entry does not break the connection. A caller that drops one must call
    // breakConnection itself, as dropConnection does.
    return (iConnection)commList.remove( key );
  }




  /**
   * Get an iConnection for the specified host and user ID.
   * <p>
   * First the list of connections is searched.  If a connection is found, then
   * it is returned.
   * <p>
   * If a connection is not found, then a new connection is created and added
   * to the list of connections.
   * <p>
   * If the requested host cannot be located or a connection cannot be created
   * then a error is thrown.
   * @param host     The host name.
   * @param userID   The user ID.
   * @return An iConnection object for the host.
   * @throws awdError Can be many things.
   */
  public iConnection getConnection( String host,
                                    String userID )
    throws awdError
  {
    // Show communications info.
    //
    if ( Core.trace.isOn( TraceFlag.DEBUG ) )
    {
      // Logs the arguments as passed, so a blank host appears blank even though the default host
      // is used.
      com.milavik.awd.util.log.log( GETCONN, host, userID );
    }

    // Find the host.
    //
    iHost targetHost = getHost( host );

    // Exit with error if host not found.
    //
    if ( targetHost == null )
    {
      if ( Core.trace.isOn( TraceFlag.UserError ) )
      {
        com.milavik.awd.util.log.log( NOHOST, host );
      }
      // A blank host means the default host was requested and none is set, so the error names it
      // generically instead of printing an empty name.
      if ( com.milavik.awd.util.StringHelpers.isBlank( host ) )
      {
        throw new awdError( NOHOST, "(Default host)" );
      }
      else
      {
        throw new awdError( NOHOST, host );
      }
    }

    // If userid was not provided, then see if the host supports anonymouse
    // connections and return a singleton for all to share.
    //
    if ( com.milavik.awd.util.StringHelpers.isBlank( userID ) )
    {
      // Blank user IDs skip the cache entirely. The host supplies the anonymous connection, and it
      // is never put into commList.
      return targetHost.getAnonymousConnection();
    }

    // Make a key for searching the list.
    //
    String key = makeKey( targetHost.getName(), userID );


    // Search the list.
    //
    iConnection comm = (iConnection) commList.get( key );


    // If no connection was found...
    //
    if ( comm == null )
    {
      // Create the new connection.
      //
      comm = targetHost.newConnection( userID );

      // Add this connection into the list.
      //
      addConnection( key, comm );

      // Show new connection info.
      //
      if ( Core.trace.isOn( TraceFlag.CommNew ) )
      {
        com.milavik.awd.util.log.log( NEWCONN, host, userID );
      }

      // The connection is cached under the resolved host's own name. Later calls with a blank host
      // and with the default host's name therefore share this entry.
      return comm;
    }

    // Show reuse info.
    //
    if ( Core.trace.isOn( TraceFlag.DEBUG ) )
    {
      // Only reached on a cache hit.
      com.milavik.awd.util.log.log( OLDCONN, host, userID );
    }

    // Return the connection we found in the list.
    //
    return comm;
  }




  /**
   * Drop a connection from the list.
   * @param host The host name.
   * @param userID The user ID
   */
  public void dropConnection( String host, String userID )
  {
    // Anonymous connections are never cached, so a blank user leaves nothing to drop.
    if ( com.milavik.awd.util.StringHelpers.isBlank( userID ) )
    {
      return;
    }
    if ( com.milavik.awd.util.StringHelpers.isBlank( host ) )
    {
      // Blank host falls back to Core.defaultHost as a name. The key matches a cached entry only
      // if that name equals the default host's getName().
      host = Core.defaultHost;
    }

    String key = makeKey( host, userID );
    iConnection comm = (iConnection) commList.get( key );

    if ( comm == null )
    {
      return;
    }

    // Persistent connections stay cached and open even when a drop is requested, such as after a
    // failed send.
    if ( comm.isPersistent() )
    {
      return;
    }

    // The cache entry is removed first and the connection is broken afterwards.
    removeConnection( key );
    comm.breakConnection();
  }




  /**
   * Add a host object to the list.
   * @param host The iHost to add.
   */
  public void addHost( iHost host )
  {
    // Hosts are keyed by getName(), so adding a second host with the same name replaces the first.
    hostList.put( host.getName(), host );
  }




  /**
   * Set the specified host as the default.
   * @param host The Host to set.
   */
  public void setDefaultHost( iHost host )
  {
    defaultHost = host;
  }




  /**
   * Get the default host.
   *
   * @return The Host object for the default host.
   */
  public iHost getHost()
  {
    return defaultHost;
  }




  /**
   * Get the name of this host manager.
   * @return The managers name.
   */
  public String getName()
  {
    return "Host Manager";
  }




  /**
   * Get the specified host.
   *
   * @param host    The name of the host.
   * @return The Host object for the host.
   */
  public iHost getHost( String host )
  {
    iHost targetHost = null;

    // A blank name selects defaultHost, which is null until setDefaultHost is called. An unknown
    // name also returns null.
    if ( com.milavik.awd.util.StringHelpers.isBlank( host ) )
    {
      targetHost = defaultHost;
    }
    else
    {
      targetHost = (iHost) hostList.get( host );
    }

    return targetHost;
  }




  /**
   * Initialize the host manager
   * @param initData Initialization parameter data.
   */
  public void init( com.milavik.awd.util.whiteboard.wbDataset initData )
    throws awdError
  {
    int timeout =
      com.milavik.awd.util.StringHelpers.intValue( initData.get( paramTimeout ) );

    // Zero or negative values fall back to the defaults: 900 seconds of inactivity and a 300
    // second check interval.
    if ( timeout <= 0 )
    {
      timeout = defaultTimeout;
    }

    int sleep =
      com.milavik.awd.util.StringHelpers.intValue( initData.get( paramSleep ) );

    if ( sleep <= 0 )
    {
      sleep = defaultSleep;
    }

    // getConnection, dropConnection and connections all use commList, so init must run before any
    // of them.
    commList = new com.milavik.awd.util.AgingMap( timeout, sleep );
  }




  /**
   * Get an iterator of the host list.
   *
   * @return An iterator of iHosts.
   */
  public java.util.Iterator iterateHosts()
  {
    if ( hostList == null
        || hostList.size() == 0 )
    {
      // An empty host map yields a nullIterator instead of the map's own iterator.
      return new com.milavik.awd.util.nullIterator();
    }
    else
    {
      return hostList.values().iterator();
    }
  }




  /**
   * Dump the list of hosts to the trace.
   */
  public void dumpHosts()
  {
    com.milavik.awd.util.log.log( new com.milavik.awd.util.awdMessageFormat( "DUMPHOSTS",
                                                                                   hostList.toString() ) );
  }

  /**
   * Create a key for the connection list.
   * @param host The host name.
   * @param userID The user ID.
   * @return The formatted key.
   */
  public static String makeKey( String host, String userID )
  {
    // Blank parts become empty and both parts are trimmed. For example, makeKey(" hostA ", null)
    // gives "hostA:".
    if ( com.milavik.awd.util.StringHelpers.isBlank( host ) )
      host="";
    if ( com.milavik.awd.util.StringHelpers.isBlank( userID ) )
      userID="";

    return new StringBuffer(host.trim()).append(":").append(userID.trim()).toString();
  }



  /**
   * Retrieve an array of all of the connections in the cache.
   *
   * @return iConnection[] of all connections managed by the host manager.
   */
  public iConnection[] connections() {
    // get all of the connections
    Object[] objs =  commList.values();

    // new up an interface arrray the size of our current array
    iConnection[] cons = new iConnection[ objs.length ];

    // cast all of the objects and store into the new interface array
    for (int i = 0; i < objs.length; i ++) {
      // Each cast holds because addConnection only stores iConnection values.
      cons[i] = (iConnection)objs[i];
    }

    return cons;
  }


}
