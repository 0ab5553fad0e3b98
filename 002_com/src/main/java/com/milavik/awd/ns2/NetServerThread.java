package com.milavik.awd.ns2;

/**
 * <p>This object is the thread that executes the AWD netserver java.</p>
 */
class NetServerThread extends Thread
{
   private String[] args   = null;                //command line arguments associated with execute
   private byte[]   config = null;                //configuration file stored in a byte[]

   public NetServerThread(String[] args, byte[] config )
   {
      this.args   = args;
      this.config = config;
   }

   /**
    * <p>Executes Main.main().  Upon completion, calls nsLoader.NetServerIsDone()
    *  to indicate that the NetServer has completed.</p>
    */
   public void run()
   {
      // Blocks until the NetServer's Main.main returns. Only then is nsLoader told it is done,
      // always with code 0.
      Main.main(args, config);
      nsLoader.NetServerIsDone(0);
   }  //end run()

}  //end class NetServerThread
