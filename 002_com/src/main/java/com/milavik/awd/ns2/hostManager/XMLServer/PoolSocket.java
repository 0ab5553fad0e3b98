package com.milavik.awd.ns2.hostManager.XMLServer;

import com.milavik.awd.ns2.hostManager.CommInitException;
import com.milavik.awd.util.awdError;

/**
 * A socket object managed as a pool object.
 */
public class PoolSocket
    implements com.milavik.ecomm.util.PoolObj
{
    /**
     * Error msg:  Unknown TCP/IP host hostname, address:port.
     */
    public static final com.milavik.awd.util.awdMessageFormat NOIPHOST =
        new com.milavik.awd.util.awdMessageFormat( "xcNOIPHOST",
                                                      "Unknown TCP/IP host {0}, {1}:{2}." );

    // Used for debugging output.
    private int id;

    /**
     * Null until connect succeeds, and set to null again by destroyObject.
     */
    private java.net.Socket socket;


    /**
     * Set the initialization object; nothing is needed here.
     *
     * @see com.milavik.ecomm.util.PoolObj
     * @see com.milavik.ecomm.util.GenericController
     */
    public void setInitObject( Object initObject )
    {
    }


    /**
     * Destroy the pool object; closes the underlying socket if one is held.
     *
     * @see com.milavik.ecomm.util.PoolObj
     * @see com.milavik.ecomm.util.GenericController
     */
    public void destroyObject()
    {
        if ( socket != null )
        {
            try
            {
                // A close failure is only logged. The reference is cleared either way, so
                // isConnected reports false afterwards.
                socket.close();
            }
            catch ( java.io.IOException ioe )
            {
                com.milavik.awd.util.log.log( ioe, "PoolSocket::destroyObject()" );
            }
            socket = null;
        }
    }


    /**
     * Create and populate a socket to a specific host.
     *
     * @param host the host to connect to.
     * @throws awdError on connection error.
     */
    public void connect( XMLHost host )
        throws awdError
    {
        try
        {
            // Blocks until the TCP connection is made. If the constructor throws, the field keeps
            // its previous value.
            socket = new java.net.Socket( host.getAddress(), host.getPort() );
        }
        catch ( java.net.UnknownHostException uhe )
        {
            com.milavik.awd.util.log.log( uhe, "PoolSocket::connect( XMLHost )" );
            // Parameters are ordered to match NOIPHOST: host name {0}, address {1}, port {2}. The
            // port is boxed because the array holds Objects.
            throw new CommInitException( NOIPHOST,
                                         new Object[]
                                         {
                                         host.getName(),
                                         host.getAddress(),
                                         new Integer( host.getPort() )
                                         } );
        }
        catch ( java.io.IOException ioe )
        {
            com.milavik.awd.util.log.log( ioe, "PoolSocket::connect( XMLHost )" );
            // Other I/O failures use the generic EXCEPT message with the exception class, a source
            // name and the exception text.
            throw new CommInitException( com.milavik.awd.util.awdError.EXCEPT,
                                         new Object[]
                                         {
                                         ioe.getClass().getName(),
                                         "PoolSocket",
                                         ioe.getMessage()
                                         } );

        }
    }


    /**
     * Is this socket connected to a host.
     *
     * @return true if connected to a host, false if not.
     * @see com.milavik.ecomm.util.PoolObj
     * @see com.milavik.ecomm.util.GenericController
     */
    public boolean isConnected()
    {
        if ( socket == null )
        {
            return false;
        }

        // Socket.isConnected stays true once a connection was made, even after the peer goes away.
        // A dead link shows up only when I/O on it fails.
        return socket.isConnected();
    }


    /**
     * Get the stored handle to the socket.
     *
     * @return socket handle.
     */
    public java.net.Socket getSocket()
    {
        return socket;
    }


    /**
     * Set the element id num.
     * <p>
     * Used to show/trace socket that are being status/allocation through the
     * pool socket controller.
     *
     * @see com.milavik.ecomm.util.PoolObj
     * @see com.milavik.ecomm.util.GenericController
     */
    public void setElementId( int id )
    {
        // The id is used only in the pool trace messages.
        this.id = id;
    }


    /**
     * Retrieve the element id num.
     *
     * @return int -- instance of thes socket pool object.
     * @see com.milavik.ecomm.util.PoolObj
     * @see com.milavik.ecomm.util.GenericController
     */
    public int getElementId()
    {
        return this.id;
    }
}
