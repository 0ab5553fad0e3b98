/*
 * Wraps one TCP socket to the host for an awdConnection. init opens it to the parent's address and
 * port with the host's read timeout. send passes the request's bytes through doSend and stores the
 * reply bytes on the request. Each message goes out with a 2- or 4-byte big-endian length prefix,
 * and the reply is read back the same way. After one I/O failure, a persistent connection is
 * reconnected and logged on before a single retry, while a non-persistent one is broken and
 * dropped.
 */
package com.milavik.awd.ns2.hostManager.awdServer;

import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.hostManager.CommInitException;
import com.milavik.awd.ns2.hostManager.Request;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * A single socket for talking to the host.
 *
 */
public class awdSocket extends defaultSocket {

    public Socket socket;
    /**
     * Read timeout taken from the host at init and applied again to every reconnected socket.
     */
    private int soTimeOut;
    /**
     * The parent's index for this socket plus one, shown in log and error messages.
     */
    private int persistentIndex;
    /**
     * Set while a reconnect logon is in progress. If it is already set when a reconnect reaches
     * the logon step, MULTIPLELOGON is thrown instead.
     */
    private boolean logon = false;
    private static final awdMessageFormat CONNERROR = new awdMessageFormat("CONNERROR","Problem connecting to host, attempting to reconnect persistent socket {0} to host: {1} address: {2} port: {3}" );
    private static final awdMessageFormat MULTIPLELOGON = new awdMessageFormat("MULTIPLELOGON","Persistent socket {0} to host {2} unable to logon." );

    public void init( awdConnection parent ) throws CommInitException {
        super.init( parent );

        soTimeOut = parent.myHost.getSoTimeout();
        persistentIndex = parent.getPersistantIndex( this ) + 1;
        try {
            // connect to the host/port
            socket = new Socket( parent.getHostAddress(), parent.getHostPort() );
            // A nonzero timeout makes a stalled read throw SocketTimeoutException, which is an
            // IOException, so doSend handles it like any other I/O failure.
            socket.setSoTimeout(soTimeOut);
        } catch (UnknownHostException unh) {
            // An unresolvable host becomes NOIPHOST with the host name, address and port. Any
            // other I/O error becomes EXCEPT, naming the exception class.
            throw new CommInitException( awdConnection.NOIPHOST, new Object[] {getHostName(), parent.getHostAddress(), new Integer(parent.getHostPort())} );
        } catch (IOException e) {
            throw new CommInitException(awdError.EXCEPT,new Object[] {e.getClass().getName(), "awdSocket",e.getMessage()});
        }

    }

    public synchronized void close() throws IOException{
        socket.close();
    }

    public void send( Request request ) throws awdError {
        try {
            // viewRequest must already be a byte array. A failed cast, like any exception from
            // doSend, is logged and rethrown as awdError.internalError(118).
            final byte[] outData = (byte[]) request.viewRequest;   // get a reference for easier manipulation
            request.viewResponse = doSend( outData );
        } catch (Exception e) {
            log.log( e, "awdSocket::sendRequest( Request request )" );
            throw awdError.internalError(118);
        }
    }

    /**
     * Writes a length prefix and the request, then reads a length-prefixed reply. An IOException
     * is retried once on a reconnected socket, and a second failure ends in VIEWIOERR.
     */
    protected byte[] doSend( final byte[] outData ) throws awdError {
        // Counts passes through the loop. The first IOException leads to recovery and a second
        // pass, and a second IOException ends the call with VIEWIOERR.
        int attempts = 0;
        while (true) {
            try {
                attempts ++;                                        // for retry logic
                final int reqLen = outData.length;                      // the length of the data to send
                int dataLength = parent.getDataLength();
                // Any prefix width other than 2 is treated as 4, so the frame always carries
                // either a short or an int length.
                if (dataLength != 2) {
                    dataLength = 4;
                }
                // The prefix and the request are assembled in one buffer and sent in a single
                // write. For example, a 100-byte request with a 4-byte prefix gives 104 bytes: 00
                // 00 00 64 followed by the data.
                ByteArrayOutputStream outBuf = new ByteArrayOutputStream( reqLen + dataLength );
                DataOutputStream outTmp = new DataOutputStream( outBuf );
                if (dataLength == 2) {
                    // A 2-byte prefix carries lengths up to 32767, and the cast keeps only the low
                    // 16 bits of any larger value.
                    short sreqLen = (short) reqLen;
                    outTmp.writeShort( sreqLen );
                } else {
                    outTmp.writeInt( reqLen );
                }
                outTmp.write( outData, 0, reqLen );             // output the request (the data to send)
                OutputStream out = socket.getOutputStream();    // get a handle to the outputstream
                out.write( outBuf.toByteArray() );              // send the data down the wire
                DataInputStream in = new DataInputStream(socket.getInputStream());   // create an input stream to read the view return in
                int repLen = 0;
                if (dataLength == 2) {
                    // readShort is signed, so a 2-byte reply prefix above 0x7FFF comes back
                    // negative and is rejected below.
                    repLen = (int)in.readShort();
                } else {
                    repLen = in.readInt();              // read the length of the view return
                }
                // Without this check, a negative length would reach the ByteArrayOutputStream
                // constructor in readReply and throw IllegalArgumentException, which is not an
                // IOException and would skip the retry path.
                if (repLen < 0) {
                    throw new IOException( "Invalid view return length: " + repLen );
                }
                final byte[] inData = readReply( in, repLen );     // read the view return from the socket
                return inData;
            } catch (IOException e) {
                if (attempts >= 2) {
                    log.log( e, "awdConnection::sendRequest" );
                    throw new awdError( awdConnection.VIEWIOERR, getHostName() );
                } else {
                    try {
                        if (parent.isPersistent()) {
                            if (Core.trace.isOn( TraceFlag.DEBUG )) {
                                log.debug( new StringBuffer("Persistent connection (").append( persistentIndex ).append( ") for " ).append( parent.userID ).append( " encountered an error. Trying to reconnect the socket." ).toString() );
                            }
                            int portNum = parent.getHostPort();
                            // More info is needed to reconnect the socket...
                            InetAddress name = socket.getInetAddress();
                            socket.close();
                            Object[] args = new Object[] { String.valueOf( persistentIndex ), getHostName(), parent.getHostAddress(), String.valueOf( parent.getHostPort() )};
                            log.log( CONNERROR, args );
                            socket  = new Socket( name, portNum );
                            socket.setSoTimeout( soTimeOut );
                            if (Core.trace.isOn( TraceFlag.DEBUG )) {
                                log.debug( new StringBuffer("Persistent connection for ").append( parent.userID ).append( " was reconnected, attempting to log connection into host " ).append( getHostName() ).append( "." ).toString() );
                            }
                            try {
                                if (logon == true) {
                                    throw new awdError( MULTIPLELOGON, String.valueOf( persistentIndex ), getHostName() );
                                }
                                logon = true;
                                // The parent logs on using this object, whose socket field now
                                // holds the new connection, so the retry that follows runs on that
                                // socket. The flag is cleared only after this call returns
                                // normally.
                                parent.logon( this );
                            } catch (Exception logonExc) {
                                if (Core.trace.isOn( TraceFlag.DEBUG )) {
                                    log.debug( new StringBuffer("Logon for persistent socket was not successful for " ).append( parent.userID ).append( ", closing socket" ).toString() );
                                }
                                // A failed logon closes the new socket and rethrows. The outer
                                // catch turns that into VIEWIOERR, so no retry is made.
                                socket.close();
                                throw logonExc;
                            }
                            logon = false;
                            if (Core.trace.isOn( TraceFlag.DEBUG )) {
                                log.debug( new StringBuffer("Logon was successful for " ).append( parent.userID ).toString() );
                            }
                        } else {
                            if (Core.trace.isOn( TraceFlag.DEBUG )) {
                                log.debug( new StringBuffer( "Non Persistent connection for " ).append( parent.userID ).append( " encountered an error. Socket will not be reconnected." ).toString() );
                            }
                            // A non-persistent connection is not reconnected. It is broken,
                            // removed from Core.comms, and the IOException is rethrown to the
                            // catch below.
                            parent.breakConnection();
                            Core.comms.dropConnection( parent.getHostName(), parent.getUser());
                            throw e;
                        }
                    } catch (Exception e2) {
                        // Any failure during recovery, including the IOException rethrown for a
                        // non-persistent connection, ends the call with VIEWIOERR.
                        if (parent.isPersistent()) {
                            log.debug( new StringBuffer( "Reconnection of persistent socket " ).append( persistentIndex ).append( " to host " ).append( getHostName() ).append( " was not successful." ).toString() );
                        }
                        log.log( e2, "awdSocket::sendRequest" );
                        throw new awdError( awdConnection.VIEWIOERR, getHostName() );
                    }
                } // fall through for a retry
            } // catch( IOException e )
        } // while (true) to start 2nd try
    }

    /**
     * Reads exactly length bytes in chunks of at most 8192, because a single read may return fewer
     * bytes than asked. End of stream before the count is reached throws EOFException, which
     * doSend treats as an I/O failure. For example, a length of 20000 takes at least three reads:
     * up to 8192, 8192 and 3616 bytes. A length of 0 returns an empty array.
     */
    private static byte[] readReply( DataInputStream in, int length ) throws IOException {
        // The initial capacity is capped at 8192, so a large announced length is not allocated up
        // front, and the buffer grows as data arrives.
        ByteArrayOutputStream buf = new ByteArrayOutputStream( Math.min( length, 8192 ) );
        byte[] chunk = new byte[8192];
        int remaining = length;
        while (remaining > 0) {
            int n = in.read( chunk, 0, Math.min( remaining, chunk.length ) );
            if (n < 0) {
                throw new EOFException();
            }
            buf.write( chunk, 0, n );
            remaining -= n;
        }
        return buf.toByteArray();
    }
}
