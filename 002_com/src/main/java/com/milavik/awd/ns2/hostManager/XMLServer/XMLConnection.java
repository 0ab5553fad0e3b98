package com.milavik.awd.ns2.hostManager.XMLServer;

import com.milavik.awd.JobServer.IP.IPPacket;
import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.hostManager.CommInitException;
import com.milavik.awd.ns2.hostManager.HostManager;
import com.milavik.awd.ns2.hostManager.Request;
import com.milavik.awd.ns2.hostManager.awdServer.iConnectionExit;
import com.milavik.awd.ns2.hostManager.iConnection;
import com.milavik.awd.util.awdError;

/**
 * A implementation of the XML connection objects.
 * <p>
 * The XMLConnection object manages request/response with the host.
 * <p>
 * In addition to the normal iConnection methods, an additional send
 * method is defined that accepts a wbDataset message object to send.
 *
 * @see iConnection
 * @see com.milavik.awd.ns2.hostManager.iHost
 */
public class XMLConnection
  implements iConnection
{
  /**
   * Error msg:  Unknown TCP/IP host hostname, address:port.
   */
  public static final com.milavik.awd.util.awdMessageFormat NOIPHOST =
    new com.milavik.awd.util.awdMessageFormat( "xcNOIPHOST",
                                                  "Unknown TCP/IP host {0}, {1}:{2}." );

  /**
   * Error msg:  A communications error occured sending request to hostname.
   */
  public static final com.milavik.awd.util.awdMessageFormat VIEWIOERR =
    new com.milavik.awd.util.awdMessageFormat( "xcVIEWIOERR",
                                                  "A communications error occured sending request to {0}." );

  /**
   * Message "Getting socket #{0} from pool, {1} socket(s) remain."
   */
  public static final com.milavik.awd.util.awdMessageFormat GETCONN =
    new com.milavik.awd.util.awdMessageFormat( "xcGETCONN",
                                                  "Getting socket #{0} from pool, {1} socket(s) remain." );

  /**
   * Message "Returning socket #{0} to pool, {1} socket(s) available."
   */
  public static final com.milavik.awd.util.awdMessageFormat RETRNCONN =
    new com.milavik.awd.util.awdMessageFormat( "xcRETRNCONN",
                                                  "Returning socket #{0} to pool, {1} socket(s) available." );

  /**
   * Error: A error occured while processing in the connection exit .
   */
  public static final com.milavik.awd.util.awdMessageFormat CONNEXITERR =
    new com.milavik.awd.util.awdMessageFormat( "xcCONNEXITERR",
                                                  "A error occured while processing in the connection exit {0}." );

  /**
   * Message: Connection for host {0}, user {1}, has timed out.
   */
  public final static com.milavik.awd.util.awdMessageFormat CONNTO =
    new com.milavik.awd.util.awdMessageFormat( "xcCONNTO",
                                                  "Connection for host {0}, user {1}, has timed out." );

 /**
   * Error msg:  Could not create an instance of the Connection Exit class: {0}.
   */
  public static final com.milavik.awd.util.awdMessageFormat NOCONEXT =
    new com.milavik.awd.util.awdMessageFormat( "xcNOCONEXT",
                                                  "Could not create an instance of the Connection Exit class: {0}." );

  // Our handle to the Host object.
  //
  private XMLHost         myHost                  = null;

  // Last request timestamp.
  //
  private long            lastRequest             = System.currentTimeMillis();

  // Is the connection persistent.
  //
  private boolean         persistent;

  // Request counter.
  //
  private com.milavik.awd.util.SafeCount requests = new com.milavik.awd.util.SafeCount();

  // Bytes sent counter.
  //
  private com.milavik.awd.util.SafeCount bytesToHost = new com.milavik.awd.util.SafeCount();

  // Bytes received counter
  //
  private com.milavik.awd.util.SafeCount bytesFromHost = new com.milavik.awd.util.SafeCount();

  // IP packet object used for low level communications.
  //
  private IPPacket        ipPacket                = null;

  // Source address.
  //
  private byte[]          source                  = new byte[0];

  // The user ID associated with this connection.
  //
  private String          userID                  = null;

  // The key to retrieve the connection from the connection cache.
  //
  private String myKey;

  // The host address for socket.
  private String hostAddress;

  // The host port for socket.
  private int hostPort;

  // The cache of classes for the connection exit
  private static com.milavik.awd.util.ClassCache classCache = new com.milavik.awd.util.ClassCache();

  // host connection exit instance
  private iConnectionExit connExit = null;

  /**
   * Create a XMLConnection.
   *
   * @param xmlHost             The host this connection originated from.
   * @param ipa                 The IP address
   * @param port                The IP port number
   * @param poolSize            The number of sockets in the pool.
   * @param persistent          Should the connection be persistent.
   * @param userID              The user ID for the connection (may be null).
   * @throws CommInitException   If a problem arises.
   */
  public XMLConnection( XMLHost       xmlHost,
                        String        ipa,
                        int           port,
                        int           poolSize,
                        boolean       persistent,
                        String        userID )
    throws CommInitException
  {
    myHost = xmlHost;
    this.hostAddress = ipa;
    this.hostPort = port;
    this.persistent = persistent;

    ipPacket = new IPPacket();
    this.userID = userID;
    // Built the same way HostManager builds its cache key, from the host name and the user ID.
    myKey = HostManager.makeKey( xmlHost.getName(), userID );

    // Setup a connection exit class.
    //
    connExit = getConnectionExit( myHost.getConnectionExitClass() );

    // Logs when either startup debug tracing or new-connection tracing is on.
    if ( Core.initTrace.isOn( TraceFlag.DEBUG ) ||
        Core.trace.isOn( TraceFlag.CommNew ) )
    {
      com.milavik.awd.util.log.debug ("Creating new XMLConnection to " + xmlHost.getName() + "," + ipa + ":" + port);
    }
  }

  /**
   * This is were we create an instance of the connection exit.
   */
  private iConnectionExit getConnectionExit( String connExitClass )
  {
    // if no connection exit class defined, just return null.
    if ( com.milavik.awd.util.StringHelpers.isBlank( connExitClass ) )
    {
        // With no exit class configured, requests go out as plain default-charset bytes.
        return null;
    }

    // try to create the class
    try
    {
      // The exit is created once per connection through a shared class cache.
      iConnectionExit connExit =  (iConnectionExit)classCache.newClass( connExitClass );
      return connExit;
    }
    catch ( Exception e )
    {
      // A failure is only logged. The connection is still built and runs without an exit.
      com.milavik.awd.util.log.log( NOCONEXT, connExitClass );
      com.milavik.awd.util.log.log( e, "XMLConnection:getConnectionExit()" );
    }

    return null;
  }


  /**
   * Retrieve the number of requests we have processed.
   *
   * @return int -- the number of requests pass through this connection.
   */
  public int numberRequests()
  {
    return requests.getCount();
  }




  /**
   * Retrieve the number of bytes we have sent to the host.
   *
   * @return int -- bytes sent.
   */
  public int bytesSent()
  {
    return bytesToHost.getCount();
  }




  /**
   * Retrieve the number of bytes we have receieved from the host.
   *
   * @return int -- bytes received.
   */
  public int bytesReceived()
  {
    return bytesFromHost.getCount();
  }




  /**
   * Retrieve the last activity timestamp to the connection.
   * <p>
   * The activity timestamp is used by the Host Manager to determine connections
   * that are in need of being destroyed due to inactivity.
   *
   * @return long -- the System timestamp of the last activity.
   */
  public long lastActivity()
  {
    // Starts at construction time, so an unused connection ages from its creation. sendReq
    // refreshes it on each attempt.
    return lastRequest;
  }




  /**
   * Is this connection persistent.
   * <p>
   * A persistent connection will not be removed from the connection list
   * used by the HostManager.
   *
   * @return boolean -- true if this connection is persistent.
   */
  public boolean isPersistent()
  {
    // Persistent connections are never dropped by HostManager.dropConnection, nor by send after an
    // error.
    return persistent;
  }




  /**
   * Determine if this connection is a proxy.
   * <p>
   * This is used by the Host Manager to know which connection object to destroy.
   *
   * @return boolean -- true if this connection is a proxy.
   */
  public boolean isProxy()
  {
    return false;
  }




  /**
   * Retrieve the host name of the host.
   *
   * @return String -- the host name
   */
  public String getHostName()
  {
    return myHost.getName();
  }




  /**
   * Retrieve the user name used to initialize the connection.
   *
   * @return String -- the user name
   */
  public String getUser()
  {
    return userID;
  }




  /**
   * Retrieve the connection's key.
   * <p>
   * This is used as the key to the iConnection cache used by the Host Manager.
   *
   * @return String -- the connection key.
   */
  public String getKey()
  {
    return myKey;
  }




  /**
   * Send a request to the specified host.
   * <p>
   * This method encapsulates the request and response into a view object.
   *<p>
   * @param xml The message to send to the host.
   * @param trace The trace flag.
   * @return The XMLDoc returned back.
   * @throws awdError in the case of a communications error.
   */
  public String send( String xml, TraceFlag trace )
    throws awdError
  {
    Request req = new Request();

    req.viewRequest = xml;
    req.trace = trace;
    send( req );

    // sendReq always leaves a String response on a normal return. On failure send throws before
    // this line.
    return (String)req.viewResponse;
  }




  /**
   * Send a request to the specified host and use the request and response XMLDocument.
   * <p>
   * This method encapsulates the request and response into a view object.  The view object is cast
   * as a String of XML.  This is transformed into a XMLDoc and returned to the caller.
   * <p>
   * On return the XMLDoc will contain either the data or the data will contain
   * errors from the host/comm.
   *
   * @param xml The message to send to the host.
   * @param trace The trace flag.
   * @return The XMLDoc returned back.
   * @throws awdError in the case of a communications error.
   */
  public com.milavik.awd.util.whiteboard.wbDataset send( com.milavik.awd.util.whiteboard.wbDataset xml,
                                                             TraceFlag trace )
    throws awdError
  {
    // Send the XML.
    //
    String output = send(xml.xmlDoc( false ), trace );

    //Parse the XML.
    //
    com.milavik.awd.util.whiteboard.wbDataset temp = null;
    try
    {
      temp = com.milavik.awd.ns2.Core.xmlParser.parseString( output );
    }
    catch( java.io.IOException ioe )
    {
      com.milavik.awd.util.log.log( ioe, "XMLConnection::send" );
      // A response that cannot be parsed is logged and rethrown wrapped as an awdError.
      throw new awdError( ioe, "XMLConnection::send" );
    }

    return temp;
  }




  /**
   * Send a request to a host to fill a request.
   * <p>
   * A socket object is taken from the socket pool and used to send the
   * information to the host.
   *
   * @param request The view request to send to the host.
   * @throws awdError can be any number of errors.
   */
  public void send( Request request )
    throws awdError
  {
    // Get a socket from the socket pool /w a reference to myHost containing the needed
    //   connection information...
    //
    PoolSocket poolSocket = (PoolSocket)myHost.ctrlr.getPoolObj();
    // The error is held so the pool socket is released before it is rethrown. Throwing straight
    // from the catch would leave the socket checked out.
    awdError sendError = null;

    try
    {
        // If not connected to the host connect to them...
        //
        if ( !poolSocket.isConnected() )
        {
            // A pooled socket may never have been connected, or may have been cleared by
            // destroyObject, so it is connected on first use.
            poolSocket.connect( myHost );
        }

        // Trace that were processing.
        //
        if ( Core.trace.isOn( TraceFlag.DEBUG ) )
        {
            // Remaining count is pool size minus sockets in use, including this one. For example,
            // a pool of 5 with 2 in use logs 3.
            com.milavik.awd.util.log.log( GETCONN,
                new Object[] {
                    new Integer( poolSocket.getElementId() ),
                    new Long( myHost.ctrlr.getPoolSize() - myHost.ctrlr.getCurrentNumObjsInUse() ) } );
        }

        // Send the XML.
        //
        sendReq(request, poolSocket );
    }
    catch ( Exception e )
    {
      com.milavik.awd.util.log.log( e, "XMLConnection::send" );
      // An awdError keeps its own message and anything else is wrapped. A non-persistent
      // connection is then dropped from HostManager's cache, so the next getConnection builds a
      // new one.
      sendError = ( e instanceof awdError ) ? (awdError) e : new awdError( e, "XMLConnection::send" );

      // If a persistent connection then leave it in the connection list
      // so that it can be re-used.  Otherwise, destroy it.
      //
      if ( ! persistent )
      {
        // Drop the connection from the host connection list.
        //
        Core.comms.dropConnection( myHost.getName(), getUser() );
      }
    }


    // Trace that were done.
    //
    if ( Core.trace.isOn( TraceFlag.DEBUG ) )
    {
        // The +1 counts the socket about to be released. With a pool of 5 and 2 in use this logs
        // 4.
        com.milavik.awd.util.log.log( RETRNCONN,
            new Object[] {
                new Integer( poolSocket.getElementId() ),
                new Long( ( myHost.ctrlr.getPoolSize() - myHost.ctrlr.getCurrentNumObjsInUse() ) + 1 ) } );
    }

    // Put socket handle back in the pool...
    //
    try
    {
        // A release failure is only logged, so it does not replace the outcome of the send.
        myHost.ctrlr.releasePoolObj( poolSocket );
    }
    catch ( Exception e )
    {
        com.milavik.awd.util.log.log( e, "XMLConnection::send()" +
            " - myHost.ctrlr.releasePoolObj()" );
    }

    if ( sendError != null )
    {
      // Thrown only after the socket has gone back to the pool.
      throw sendError;
    }
  }




  /**
   * Send the XMLdoc request to the Host an populate and parse the View.
   *<p>
   * @param request The View object being used to dtore the request and response.
   * @param	poolSocket The object that stored this host handle.
   * @throws awdError can be any number of errors.
   */
  protected void sendReq( Request      request,
                          PoolSocket 	 poolSocket)
    throws awdError
  {
    // Counts failed attempts. With the tries >= 2 check there are at most three sends and two
    // reconnects before VIEWIOERR is thrown.
    int tries = 0;

    // Get the handle to the socket.
    //
    java.net.Socket socket = poolSocket.getSocket();
    // The original String is kept because each attempt replaces viewRequest with bytes.
    Object xmlRequest = request.viewRequest;

    // Try to send the message.
    // if we get an io error for communication, try to reinit the connection
    // and resend the request.  This will handle any open socket issues and result
    // in a new open socket
    //
    while ( true )
    {
      try
      {
        // Restored at the top of every attempt. A retry must start from the String, since the
        // casts below expect one, not the bytes of the previous attempt.
        request.viewRequest = xmlRequest;

        // record the time we sent the request.
        request.tsViewBuilt = System.currentTimeMillis();

        // Trace the outgoing request data.
        if ( request.trace.isOn( TraceFlag.ViewBuffers ) )
        {
          com.milavik.awd.util.log.debug( "XML Out : " + (String)request.viewRequest );
        }

        // perform a connection exit if we have one.
        //
        if ( connExit != null )
        {
          if ( Core.trace.isOn( TraceFlag.DEBUG ) )
          {
            com.milavik.awd.util.log.debug( "Outgoing buffer length before exit " + ((String)request.viewRequest).length() + "." );
          }
          // The exit receives platform default-charset bytes and must return the bytes to send. A
          // null result is treated as an error.
          request.viewRequest = connExit.toHost(  ((String)request.viewRequest).getBytes() );
          if ( request.viewRequest == null )
          {
            throw new awdError( CONNEXITERR, myHost.getConnectionExitClass() );
          }
          if ( Core.trace.isOn( TraceFlag.DEBUG ) )
          {
            com.milavik.awd.util.log.debug( "Outgoing buffer length after exit " + ((byte[])request.viewRequest).length + "." );
          }
        }
        else
        {
          // Uses the platform default charset; no iEncoding is applied on this path.
          request.viewRequest = ((String)request.viewRequest).getBytes();
        }

        // record the time we actually send the request
        request.tsViewSent = System.currentTimeMillis();
        // Refreshed just before the bytes go out, so inactivity is measured from the latest
        // attempt.
        lastRequest = request.tsViewSent;

        // send the message
        ipPacket.send( 1,
                       socket,
                       (byte[])request.viewRequest,
                       source );

        // wait for the response
        ipPacket.receive( socket );

        // record the time the server sent the response.
        request.tsViewReceived = System.currentTimeMillis();


        // execute a connexit if we have one
        if ( connExit != null )
        {
          if ( Core.trace.isOn( TraceFlag.DEBUG ) )
          {
            com.milavik.awd.util.log.debug( "Incoming buffer length before exit " + ipPacket.getXMLbytes().length + "." );
          }
          byte buffer[] = connExit.fromHost( ipPacket.getXMLbytes() );
          if ( buffer == null )
          {
            throw new awdError( CONNEXITERR, myHost.getConnectionExitClass() );
          }
          // The exit's bytes are decoded with the platform default charset.
          request.viewResponse = new String( buffer );
          if ( Core.trace.isOn( TraceFlag.DEBUG ) )
          {
            com.milavik.awd.util.log.debug( "Incoming buffer length after exit " + ((String)request.viewResponse).length() + "." );
          }
        }
        else
        {
          request.viewResponse = ipPacket.getXML();
        }

        // Trace the incoming response data.
        if ( request.trace.isOn( TraceFlag.ViewBuffers ) )
        {
          com.milavik.awd.util.log.debug( "XML in  : " + (String)request.viewResponse );
        }


        // record and save the stats.
        requests.increment();
        // Sent bytes are counted after the exit ran. Received size is the character length of the
        // decoded response, not its byte count.
        bytesToHost.add( ((byte[])request.viewRequest).length );
        bytesFromHost.add( ((String)request.viewResponse).length() );
        // Statistics are recorded only for an attempt that completed, never for failed ones.
        myHost.requestComplete( ((byte[])request.viewRequest).length, ((String)request.viewResponse).length() );

        // done with the send and receive
        // quit out
        return;

      }
      catch ( java.io.IOException ioe )
      {
        // if we have run out of retries, log the error and throw the VIEWIOEER.
        if (tries >= 2)
        {
          // Third I/O failure: the cause is logged and only the host name reaches the caller.
          com.milavik.awd.util.log.log( ioe, "XMLConnection::sendRequest" );
          throw new awdError( VIEWIOERR, myHost.getName() );
        }
        // otherwise, reconnect to the host and try the request again.
        else
        {
          // The failed socket is closed and poolSocket reconnected. The local socket variable is
          // refreshed so the next attempt and the released pool object use the new socket.
          try
          {
            // close the failed socket.
            socket.close();

            // log that we are reconnecting to the host
            if ( com.milavik.awd.ns2.Core.trace.isOn( TraceFlag.DEBUG ) )
            {
                com.milavik.awd.util.log.debug( "Problem connecting to host, attempting to reconnect to host: " +
                  myHost.getName() + " address: " + this.hostAddress + " port: " + this.hostPort );
            }

            // open a new socket, and get a handle to it.
             poolSocket.connect( myHost );
             socket = poolSocket.getSocket();
          }
          catch (Exception e)
          {
            // log the exception and throw an ioError.
            com.milavik.awd.util.log.log( e, "XMLConnection::sendRequest" );
            // A failed reconnect ends the retries at once.
            throw new awdError( VIEWIOERR, myHost.getName() );
          }
        }
      }
      catch ( Exception e )
      {
        // Something went wrong.  We need to throw an error message to let the user know we had a problem
        com.milavik.awd.util.log.log( e, "XMLConnection::sendRequest( Request request )" );
        // Failures other than I/O errors are not retried. They are logged and replaced by internal
        // error 118.
        throw com.milavik.awd.util.awdError.internalError( 118 );
      }

      // add a counter to our re-try count
      tries++;

    }
  }




  /**
   * This connection has timed out.
   * <p>
   * Notify the connection that is is no being removed from the list and should break
   * the connection.
   */
  public void timedOut()
  {
    // breakConnection does nothing here, so a timeout only produces the trace message. The pooled
    // sockets are held by the host's controller, not by this object.
    if ( Core.trace.isOn( TraceFlag.CommTO ) )
    {
        com.milavik.awd.util.log.log( CONNTO, myHost.getName(), userID );
    }

    breakConnection();
  }




  /**
   * Break the connection.
   */
  public void breakConnection()
  {
  }
}
