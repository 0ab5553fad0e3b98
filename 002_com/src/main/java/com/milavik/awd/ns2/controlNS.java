package com.milavik.awd.ns2;

import com.milavik.awd.util.StringHelpers;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * A command-line tool that sends one control message to a NetServer loader's listener port. The
 * loader must already be running on the target host.
 */
public class controlNS
{
    /**
    * NSSTARTUPMESSAGE - this constant defines the message that needs to be sent to a NetServerLoader (or
    * listener port that was configured) in order for the loadable NetServer to be started.
    */
    protected static final String NSSTARTUPMESSAGE = "STARTUP_AWDNETSERVER";
    /**
    * NSSHUTDOWNMESSAGE - this constant defines the message that needs to be sent to a NetServerLoader (or
    * listener port that was configured) in order for the loadable NetServer to be shutdown.
    */
    protected static final String NSSHUTDOWNMESSAGE = "SHUTDOWN_AWDNETSERVER";
    /**
     * LOADERSHUTDOWNMESSAGE - this constant defines the message that needs to be sent to a NetServerLoader (or
     * listener port that was configured) in order for the NetServer_Loader to be shutdown.  This will also shutdown the NetServer.
     */
    protected static final String LOADERSHUTDOWNMESSAGE = "SHUTDOWN_AWDNSLOADER";


    /**
     * All control messages are exactly this many characters long.  Shorter control messages
     * are padded on the right with space characters.
     */
    protected static final int controlMessageLength = 30;
    
    private static final String actionStart = "start";
    private static final String actionStop = "stop";
    private static final String actionRestart = "restart";
    private static final String actionKill = "kill";

    private static String host = "127.0.0.1";
    private static int port = 26420;
    private static String action = actionStart;
    private static int controlCode = 0;

    public static void main(String args[])
    {
        try
        {
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < args.length; i++)
            {
                // Later arguments override earlier ones. Only the ACTION value is matched without
                // regard to case, against the four action names.
                if (Main.isParam(args[i], "HOST=", buf)) host = buf.toString();
                else if (Main.isParam(args[i], "PORT=", buf)) port = StringHelpers.intValue(buf.toString());
                else if (Main.isParam(args[i], "ACTION=", buf)) action = buf.toString();
                else if (  Main.isParam(args[i], "-HELP", null)
                            || args[i].equalsIgnoreCase("?")
                            || args[i].equalsIgnoreCase("-")
                            || args[i].equalsIgnoreCase("-?")
                            || args[i].equalsIgnoreCase("/?"))
                {

                    System.out.println
                         ("Usage : java com.milavik.awd.ns2.controlNS [host=127.0.0.1] [port=12955] [action=start]  [-help,-?,?]");
                    System.out.println("  - host = Specify the host name or ip address of the NetServer to control. Default is '127.0.0.1'");
                    System.out.println("  - port = Specify the control port number of the NetServer to control. Default is '26420'");
                    System.out.println("  - action = Specify the action to perform, possible actions are:");
                    System.out.println("             'start' - Starts the NetServer");
                    System.out.println("             'stop' - Stops the NetServer");
                    System.out.println("             'restart' - Stops and then Starts the NetServer");
                    System.out.println("             'kill' - Stops the NetServer and terminates the NetServer Loader.  After running this action, no more control messages can be sent to the NetServer.");
                    System.out.println("         NOTE: Prior to sending any control messages to a NetServer, the NetServer Loader must have been started on the host.");
                    System.out.println("         NOTE: The default action is 'start'");
                    System.out.println("  - help = prints this message.");
                    return;
                }
            }

            if (action.equalsIgnoreCase(actionStart))
            {
                sendMessage(NSSTARTUPMESSAGE);
                return;
            }
            else if (action.equalsIgnoreCase(actionStop))
            {
                sendMessage(NSSHUTDOWNMESSAGE);
                return;
            }
            else if (action.equalsIgnoreCase(actionRestart))
            {
                // A restart is two separate connections: shutdown first, then startup. If the
                // shutdown throws, the startup is never sent.
                sendMessage(NSSHUTDOWNMESSAGE);
                sendMessage(NSSTARTUPMESSAGE);
                return;
            }
            else if (action.equalsIgnoreCase(actionKill))
            {
                sendMessage(LOADERSHUTDOWNMESSAGE);
                return;
            }
            // Any action other than start, stop, restart or kill sends nothing.
            System.out.println(new StringBuffer("Invalid Action Code '").append(action).append(", cannot continue.").toString());
            return;

        }
        catch(Exception e)
        {
            System.out.println("Error issuing request, error is :");
            e.printStackTrace();
        }
    }
    
    
    private static final boolean sendMessage(String controlMessage) throws Exception
    {
        
        System.out.println(new StringBuffer("Control message being sent:\n   Host: ").append(host).append("\n   Port: ").append(String.valueOf(port)).append("\n   Control Message: ").append(controlMessage).toString());

        // Every control message is padded with spaces to 30 characters so the loader can read a
        // fixed-length field. For example, "STARTUP_AWDNETSERVER" has 20 characters and gets 10
        // spaces.
        String paddedCM = StringHelpers.rightPad(controlMessage, controlMessageLength, " ");

        byte[] MESSAGE = paddedCM.getBytes();
        
        InetAddress hostResolved = InetAddress.getByName(host);
        
        // A new socket is opened for each message.
        Socket socket = new Socket(hostResolved, port);

        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        out.write(MESSAGE, 0, MESSAGE.length);
        // After the text, a 4-byte big-endian int is written. It is always 0 here.
        out.writeInt(controlCode);
        out.flush();

        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] inBuf = new byte[512];
        // A single read of up to 512 bytes. The reply is shown as whatever bytes arrived, with
        // unused bytes left as zeros.
        in.read(inBuf);
        
        String inMsg = new String(inBuf);
        
        System.out.println(new StringBuffer("Control request has completed, return message from NetServer is:\n    ").append(inMsg).toString());
        return true;
    }
}
