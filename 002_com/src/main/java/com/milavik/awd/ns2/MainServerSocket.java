package com.milavik.awd.ns2;

import com.milavik.awd.util.NetHelpers;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

/**
 * Control listener thread. Each connection carries one request, gets one reply and is closed
 * before the next accept().
 */
class MainServerSocket extends Thread
{
   private boolean active = true;     //used to shutdown thread
   private String  myControlPort = null;   //socket for this thread to listen on

   public MainServerSocket(String controlPort) {
      myControlPort = controlPort;
      if (Core.trace.isOn(TraceFlag.DEBUG))
         log.debug(Core.serverName+" : listening for control messages on port "+myControlPort);
   }

   /**
    * <p>Overrides the run() method from Thread. This thread listens for control
    * requests to shut down the NetServer, shut down the NSLoader or start the
    * NetServer, and sends a reply message back to the client.</p>
    */
   public void run()
   {
      try
      {
         ServerSocket serv = null;
         Properties   systemProperties = System.getProperties();
         //Bind to a specific address only when java.ip.server.hostname is set,
         //otherwise listen on all addresses
         if ( StringHelpers.isBlank(
               systemProperties.getProperty("java.ip.server.hostname") ) )
            serv = new ServerSocket(StringHelpers.intValue(myControlPort));
         else
            serv = new ServerSocket(StringHelpers.intValue(myControlPort),50,
                                    NetHelpers.myInetAddress());

         // active is tested once per accepted connection, so shutDown() takes effect between
         // requests.
         while(active)
         {
            Socket request = serv.accept();            //wait for request(blocking)
            try
            {

            InetAddress requestHost = request.getInetAddress();
            int requestPort = request.getPort();
            if (Core.trace.isOn(TraceFlag.DEBUG))
               log.debug(Core.serverName + " - Received a request from "+requestHost+":"+requestPort);

            // Wire layout is a controlMessageLength-byte name padded with blanks, then a 4-byte
            // big-endian int code. Shutdown writes the same order, so both sides must change
            // together.
            DataInputStream in = new DataInputStream(request.getInputStream());
            byte[] inBuf = new byte[controlNS.controlMessageLength];  //Buffer to receive message into
            in.read(inBuf);
            int controlCode = in.readInt();                           //control code passed in
            // trim() drops the blank padding so the name can match the command strings exactly.
            String msg = (new String(inBuf)).trim();                  //message received from client

            DataOutputStream out           = new DataOutputStream(request.getOutputStream());
            byte[]           outputMessage = null;

            if ( "SHUTDOWN_AWDNETSERVER".equals(msg) )
            {
               // The control code is passed on to nsLoader unchanged for all three commands.
               boolean success = nsLoader.shutdownNetserver(controlCode);
               if (success)
                  outputMessage = (Core.serverName+" : successfully shutdown.").getBytes();
               else
                  outputMessage = ("Attempt to shutdown failed.  It is not running.").getBytes();
            }
            else if ( "SHUTDOWN_AWDNSLOADER".equals(msg) )
            {
               nsLoader.shutdownNsLoader(controlCode);
               outputMessage = new String(Core.serverName+" shut down.").getBytes();
            }
            else if ( "STARTUP_AWDNETSERVER".equals(msg) )
            {
               boolean success = nsLoader.startNetserver(controlCode);
               if (success)
                  outputMessage = (Core.serverName+" : is starting...").getBytes();
               else
                  outputMessage = ("Attempt to start "+Core.serverName+" failed.  It is already running.").getBytes();
            }
            else
            {
               // Logged without checking the trace flag, and the client still gets a reply.
               log.debug(Core.serverName + " - Invalid request "+msg);
               outputMessage = new String("Invalid request.").getBytes();
            }

            out.write(outputMessage, 0, outputMessage.length);          //send reply to client
            out.flush();                                                //force it along the wire
            }
            catch (Exception e)
            {
               log.log(e, "MainServerSocket::run");
            }
            finally
            {
               // Closing in finally means a failed request never leaves its socket open and the
               // loop goes on to the next connection.
               try { request.close(); } catch (Exception ce) { }
            }
         }  //end while(active)
      }
      catch (Exception e)
      {
         // A failure outside a single request, such as a bind error, ends the thread.
         log.log(e, "MainServerSocket::run");
      }
   }  //end run()


   public synchronized void shutDown()
   {
      active = false;
      interrupt();
   }  //end shutDown()

}  //end class MainServerSocket
