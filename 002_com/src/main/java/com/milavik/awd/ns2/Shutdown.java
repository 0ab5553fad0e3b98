package com.milavik.awd.ns2;

import com.milavik.awd.util.StringHelpers;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Command-line client for the control port. HOST=, PORT= and MESSAGE= are optional, a later one
 * overrides an earlier one, and other arguments are ignored.
 */
public class Shutdown {
   /**
    * Without MESSAGE= this stops the loader itself, not just the NetServer.
    */
   private static String msg          = "SHUTDOWN_AWDNSLOADER";  //default value if not specified
   private static int    shutdownCode = 0;                       //default shutdown code

   public static void main(String[] args) {

      try {
         byte[] MESSAGE;              // The message from the command line
         int    port      = 26420;    // The default port

         String address   = "127.0.0.1";  //default address
         StringBuffer buf = new StringBuffer();
         for (int i=0; i < args.length; i++)
         {
            if (isParam(args[i], "HOST=", buf))
               address = buf.toString();
            else if (isParam(args[i], "PORT=", buf))
               port = StringHelpers.intValue(buf.toString());
            else if (isParam(args[i], "MESSAGE=", buf))
               msg = buf.toString();

         }

         // pad message with blanks so 30 characters transmitted/received
         msg = StringHelpers.rightPad(msg, controlNS.controlMessageLength, " ");

         // Convert the message to an array of bytes
         MESSAGE = msg.getBytes();

         System.out.println("Shutdown request being prepared, connecting to "+address+":"+port);
         System.out.println("Sending message : " + msg);

         // Connect a stream socket to the server's control port
         InetAddress host = InetAddress.getByName(address);
         Socket s = new Socket(host, port);

         DataOutputStream out = new DataOutputStream(s.getOutputStream());
         // The padded name must go first and the int code second, the order MainServerSocket reads
         // them in.
         out.write(MESSAGE, 0,MESSAGE.length);
         // Always 0. No argument changes it.
         out.writeInt(shutdownCode);
         out.flush();

         DataInputStream in = new DataInputStream(s.getInputStream());
         byte[] inBuf = new byte[512];

         in.read(inBuf);
         String inMsg = new String(inBuf);
         System.out.println("Shutdown request has completed, return message from NetServer is " + inMsg);

      } catch(Exception e) {
         System.out.println("Error issuing Shutdown request, error is :\n"+e.getMessage());
      }
   }  //end main()

   /**
    * The tag must be given in upper case because only arg is upper-cased, while the value keeps
    * its case, e.g. "host=Abc" yields "Abc". buf is cleared first so it holds only this value.
    */
   private static boolean isParam(String arg, String tag, StringBuffer buf)
   {
      String arg2 = arg.toUpperCase();
      if (arg2.startsWith(tag))
      {
         if (buf != null)
         {
            buf.setLength(0);
            buf.append(arg.substring(tag.length()));
         }
         return true;
      }
      return false;
   }  //end isParam()

}  //end class Shutdown
