/*
 * Reads the listening port, worker-pool sizes, socket backlog and encoder from the configuration
 * dataset, builds a PoolCtrlr of JobServerIPThread workers, advertises the description, local IP
 * and port through a discovery service, and starts a daemon JobServerSocket listener that is given
 * this server. Worker threads read the encoder and pool controller from this object and report
 * traffic through addBytesRecieved and addBytesSent, which update the inherited counters and the
 * per-port event manager. init must run before shutDown or the byte counters, since it creates the
 * listener and event manager they use.
 */
package com.milavik.awd.JobServer.IP;

import com.milavik.awd.JobServer.JobServer;
import com.milavik.awd.events.eventManager;
import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.hostManager.JavaEncoding;
import com.milavik.awd.ns2.hostManager.iEncoding;
import com.milavik.awd.util.Loadable;
import com.milavik.awd.util.NetHelpers;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.discovery.Discovery;
import com.milavik.awd.util.discovery.DiscoveryService;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.ecomm.util.PoolCtrlr;

/**
* A JobServer implementation that communicates with the client
* via IP protocol
* <br>Configuration parameters:
* port, socketBacklog, initPoolSize, poolGrowSize, maxPoolSize and encoding
*/
public class JobServerIP extends JobServer {

   /** XML tag for the port to listen on */
   public static final String tagPortNumber = "port";
   /** backlog queue size */
   public static final String tagBacklog = "socketBacklog";
   
   /**
    * Child element describing a Loadable iEncoding; when it is absent, init falls back to
    * JavaEncoding.
    */
   public static final String tagEncoding = "encoding";
   
   /** default port for communications **/
   public static final int defaultPort = 12944;

   /** the port to listen on */
   protected int port;        // User-defined
   /** the initial size of the pool for active connections */
   private int initPoolSize;   // User-defined
   /** the pool grow size */
   private int poolGrowSize;   // User-defined
   /** the maximum size of the pool */
   protected int maxPoolSize;  // User-defined

   /** the pool controller */
   protected PoolCtrlr ctrlr = null;

   /**
    * Shared by every worker thread, which hands it to each IPPacket to convert XML between strings
    * and bytes.
    */
   protected iEncoding encoder;
   /**
    * Assigned near the end of init; until then shutDown fails and only logs the exception.
    */
   private JobServerSocket serverThread;

   /**
    * Created in init and named after the port, so addBytesSent and addBytesRecieved fail if called
    * before init.
    */
   protected eventManager evm = null;

   /**
   * Initialize all class variables
   */
   public void init(wbDataset initData) throws awdError {
      super.init(initData);
      try {
         // The second argument is the value used when no usable setting is given: port 12944, a
         // pool starting at 10 threads, growing by 10, capped at 999.
         port = StringHelpers.intValue(initData.getChildText(tagPortNumber), defaultPort);
         initPoolSize = StringHelpers.intValue(initData.getChildText("initPoolSize"), 10);
         poolGrowSize = StringHelpers.intValue(initData.getChildText("poolGrowSize"), 10);
         maxPoolSize = StringHelpers.intValue(initData.getChildText("maxPoolSize"), 999);

         log.debug("\t" + getName() + " is using IP address " +
               NetHelpers.myIP() + " - going to listen on port " +
               String.valueOf(port));

         try {
            ctrlr = new PoolCtrlr();
            // The worker class is loaded by name for the pool to instantiate; pool failures are
            // only logged and init goes on to start the listener.
            Class threadClass = Class.forName("com.milavik.awd.JobServer.IP.JobServerIPThread");
            ctrlr.createPool(threadClass, initPoolSize, poolGrowSize, maxPoolSize, null);
            ctrlr.setNumRetries(100);
            ctrlr.setRetryInterval(150);
         } catch (ClassNotFoundException cnfe) {
            log.log(cnfe, getName() + "::init" + " - ctrlr.createPool()");
         } catch (Exception e) {
            log.log(e, getName() + "::init" + "- ctrlr.createPool()");
         }

         int socketBackLog = StringHelpers.intValue(
                        initData.getChildText(tagBacklog), 50);
         wbDataset encodeData = initData.childByName(tagEncoding);
         if (encodeData == null) {
            encoder = new JavaEncoding();
         } else {
            // The cast requires the loaded object to implement iEncoding; a ClassCastException is
            // wrapped by the outer catch.
            encoder = (iEncoding) Loadable.load(encodeData);
         }

         // Start Discovery service
         DiscoveryService me = new DiscoveryService(10);
         me.setValue("desc", desc);
         me.setValue("ip", NetHelpers.myIP());
         me.setValue("port", String.valueOf(port));
         me.buildResponse();
         Discovery.addService(me);

         evm = new eventManager("Port " + String.valueOf(port));

         // Started after ctrlr, encoder and evm are assigned; as a daemon it does not keep the JVM
         // running.
         serverThread = new JobServerSocket(this, socketBackLog);
         serverThread.setDaemon(true);
         serverThread.start();

      } catch (Exception e) {
         // Any failure, including discovery registration or listener start, surfaces as one
         // awdError tagged JobServerIP::init.
         throw new awdError(e, "JobServerIP::init");
      }
   }

   public void shutDown() {
      try {
         serverThread.shutDown();
      } catch (Exception e) {
         log.log(e, "JobServerIP::shutDown");
      }

   }


   /**
    * Records the response size with the elapsed time passed in by the worker that sent it.
    */
   protected void addBytesSent(int dataLength, int executionLengthMillis) {
      bytesSent.add(dataLength);
      evm.newResponse(dataLength, executionLengthMillis);
   }

   protected void addBytesRecieved(int dataLength) {
      bytesReceived.add(dataLength);
      evm.newRequest(dataLength);
   }

}
