/*
 * Keeps a fixed pool of sockets to one host for one user ID, and sends view requests through them.
 * The constructor resolves the socket class, falling back to the default awdSocket, then creates
 * and inits every socket and loads an optional connection exit. logonAll must be called afterwards
 * so each socket logs on. send encodes the request text with the host's encoder and passes it
 * through the exit's toHost. It then borrows a free socket from getSocket, which blocks on this
 * object's monitor until releaseSocket notifies, and sends. After releasing the socket it runs
 * fromHost and decodes the reply, leaving a String response in the request.
 */
package com.milavik.awd.ns2.hostManager.awdServer;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.ViewHelpers;
import com.milavik.awd.ns2.hostManager.CommInitException;
import com.milavik.awd.ns2.hostManager.HostManager;
import com.milavik.awd.ns2.hostManager.Request;
import com.milavik.awd.ns2.hostManager.iConnection;
import com.milavik.awd.ns2.hostManager.iSocket;
import com.milavik.awd.util.ClassCache;
import com.milavik.awd.util.SafeCount;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.log;
import com.milavik.awd.util.timestamp;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.awd.view.View;

public class awdConnection implements iConnection {

   protected String userID;
   protected String password;
   protected awdHost myHost;
   protected String myKey;
   protected String hostAddress;
   protected int hostPort;
   protected iSocket[] sockets;
   protected iConnectionExit connExit = null;
   public String countryCode;
   /**
    * Starts at construction time and is refreshed on every getSocket call; lastActivity returns
    * it.
    */
   protected long lastRequest = System.currentTimeMillis();
   protected boolean persistant;
   /**
    * Updated by send only after a request completes; logon does not touch these counters.
    */
   protected SafeCount requests = new SafeCount();
   protected SafeCount bytesToHost = new SafeCount();
   protected SafeCount bytesFromHost = new SafeCount();

   /**
    * Shared by every connection, and used only to instantiate connection exit classes.
    */
   protected static ClassCache classCache = new ClassCache();

   public static final awdMessageFormat NOIPHOST = new awdMessageFormat(
      "acNOIPHOST", "Unknown TCP/IP host {0}, {1}:{2}.");
   public static final awdMessageFormat VIEWREQ = new awdMessageFormat(
      "acVIEWREQ", "View {0} requested, response time {1} mills.");
   public static final awdMessageFormat WAITCOMM = new awdMessageFormat(
      "acWAITCOMM", "All connections are busy, waiting for host :{0}, user {1}.");
   public static final awdMessageFormat CONNTO = new awdMessageFormat("acCONNTO",
      "Connection for host {0}, user {1}, has timed out.");
   public final static awdMessageFormat VIEWIOERR = new awdMessageFormat(
      "acVIEWIOERR", "A communications error occured sending request to {0}.");
   public final static awdMessageFormat NOSOCKET = new awdMessageFormat(
      "acNOSOCKET", "Could not find the class  : {0}.");
   public final static awdMessageFormat CONNEXITERR = new awdMessageFormat(
      "acCONNEXITERR", "A error occured while processing in the connection exit {0}.");
   public final static awdMessageFormat USEDEFSOCK = new awdMessageFormat(
      "acUSEDEFSOCK", "Using default socket class: {0}.");
   public final static awdMessageFormat SOCKETINST = new awdMessageFormat(
      "acSOCKETINST", "Could not instantiate the class: {0}.");
   public final static awdMessageFormat NOCONEXT = new awdMessageFormat(
      "acNOCONEXT", "Could not create an instance of the Connection Exit class: {0}.");

   /**
    * Set lazily by getSocketClass; createSocketOnly relies on it already being loaded, which is
    * why the constructor calls getSocketClass before creating any socket.
    */
   protected Class socketClass = null;

   public awdConnection(String userID
      , String password
      , boolean persistant
      , awdHost host
      , String hostAddress
      , int hostPort
      , int numConnections
      ) throws CommInitException {

      this.userID = userID;
      this.password = password;
      this.myHost = host;
      this.persistant = persistant;
      this.hostAddress = hostAddress;
      this.hostPort = hostPort;

      // The key comes from HostManager.makeKey from host name plus user ID, and getKey returns it.
      myKey = HostManager.makeKey(host.getName(), userID);

      if (Core.initTrace.isOn(TraceFlag.DEBUG)) {
         log.debug("Creating new awdConnection with "  + numConnections + " sockets.");
      }
      // Every slot is filled by the loop below; with numConnections of 0 there is no socket for
      // getSocket to hand out.
      sockets = new iSocket[numConnections];

      // load the class for the socket this host will be using
      getSocketClass();

      for (int i = 0; i < numConnections; i++) {
         if (Core.initTrace.isOn(TraceFlag.DEBUG)) {
            log.debug("Creating socket for  " + userID + " connection " + (i + 1) + " of " + sockets.length);
         }

         sockets[i] = createSocketOnly();
         // init gives each socket a reference back to this connection before it is used.
         sockets[i].init(this);
      }

      // Loaded after the sockets exist; stays null when the host names no exit class or the class
      // cannot be instantiated.
      connExit = getConnectionExit(myHost.getConnectionExitClass());
   }

   /**
    * Matches by object identity, returning the slot of the given socket, or -1 when it does not
    * belong to this pool.
    */
   protected int getPersistantIndex(iSocket socket) {
      for (int i = 0; i < sockets.length;i++) {
         if (sockets[i]  == socket) {
            return i;
         }
      }
      return -1;
   }

   public String getKey() {
      return myKey;
   }

   /**
    * A blank class name means no exit. Any instantiation or cast failure logs NOCONEXT (stack
    * trace only under DEBUG) and returns null, so the connection then works without an exit.
    */
   protected iConnectionExit getConnectionExit(String connExitClass) {
      if (StringHelpers.isBlank(connExitClass)) {
      	 return null;
      }

      try {
         iConnectionExit connExit = (iConnectionExit) classCache.newClass(connExitClass);
         return connExit;
      } catch (Exception e) {
         log.log(NOCONEXT, connExitClass);

         if(Core.initTrace.isOn(TraceFlag.DEBUG)){
            log.log(e,"awdConnection:getConnectionExit()");
         }
      }

      return null;
   }

   /**
    * Example: if the host configures a class missing from the classpath, NOSOCKET is logged,
    * awdSocket is loaded instead and USEDEFSOCK is logged. If the missing class is awdSocket
    * itself, or the fallback also fails, CommInitException is thrown.
    */
   protected Class getSocketClass() throws CommInitException {
      if (socketClass != null) {
         return socketClass;
      }
      String socket = myHost.getSocketClass();

      try {
         socketClass = Class.forName(socket);
         return socketClass;
      } catch(ClassNotFoundException cnfe) {
         // if it is the default class then throw an exception
         if (socket.equals("com.milavik.awd.ns2.hostManager.awdServer.awdSocket")) {
            throw new CommInitException(NOSOCKET, new Object[] { socket });
         }
         // log that this class could not be found
         // load the default class
         try {
            log.log(NOSOCKET, socket);
            socket = "com.milavik.awd.ns2.hostManager.awdServer.awdSocket";
            socketClass = Class.forName(socket);
            log.log(USEDEFSOCK, socket);
            return socketClass;
         } catch(ClassNotFoundException cnfe2) {
            // throw an exceptoion if that class was not found either
            throw new CommInitException(NOSOCKET, new Object[] { socket });
         }
      }
   }

   /**
    * Same as createSocketOnly but also inits the socket against this connection; a
    * CommInitException from either step reaches the caller.
    */
   protected iSocket createSocket() throws CommInitException {
      try {
         iSocket socketObj = createSocketOnly();
         socketObj.init(this);
         return socketObj;
      } catch(CommInitException cie) {
         throw cie;
      }
   }

   /**
    * Any reflection failure, such as a missing no-argument constructor or a wrong type, becomes
    * CommInitException SOCKETINST; the returned socket is not yet initialised.
    */
   protected iSocket createSocketOnly() throws CommInitException {
      try {
         iSocket socketObj = (iSocket)socketClass.newInstance();
         return socketObj;
      } catch(Exception e) {
         throw new CommInitException(SOCKETINST, new Object[] { socketClass });
      }
   }

   /**
    * Scans in array order, and the first socket whose get() succeeds is claimed and returned. When
    * none is free it logs WAITCOMM (under CommWait) and waits on this monitor. A notify from
    * releaseSocket wakes it to rescan, and an interrupt also just leads to a rescan.
    */
   public synchronized iSocket getSocket() {
      lastRequest = System.currentTimeMillis();

      while(true){
         for (int i = 0; i < sockets.length ; i++) {
            if (sockets[i].get()) {
               if(Core.trace.isOn(TraceFlag.DEBUG)){
                  log.debug("get Socket (" +userID + "), returning #" + (i + 1) + " of " + sockets.length);
               }
               return sockets[i];
            }
         }
         if(Core.trace.isOn(TraceFlag.CommWait)){
            log.log(WAITCOMM, myHost.getName(), userID);
         }
         try {
            this.wait();
         }catch (InterruptedException e) { }
      }
   }

   /**
    * Synchronized so notify can be called on this monitor; one freed socket wakes one waiting
    * getSocket caller.
    */
   public synchronized void releaseSocket(iSocket comm) {
      comm.free();
      this.notify();
   }

   /**
    * Logs each socket on in order and returns the dataset from the last one. An awdError from any
    * socket stops the loop, and an empty pool returns null.
    */
   public wbDataset logonAll() throws awdError {

      wbDataset retVal = null;

      for (int i = 0; i < sockets.length; i++) {
         if (Core.initTrace.isOn(TraceFlag.DEBUG)) {
            log.debug("Logging on  " + userID + " connection " + (i + 1) + " of " + sockets.length);
         }
         retVal = logon(sockets[i]);
      }

      return retVal;
   }

   /**
    * Logs the given socket on to the host. The logonAll method must be
    * called after the awdConnection has been instantiated so that the
    * connection can be logged on to the host.
    */
   protected wbDataset logon(iSocket socket) throws awdError {
      // The fixed view used for logon.
      String viewName = "ViewACBL0035";

      wbDataset data = new wbDataset();
      stdFields.UserID.set(data, userID);
      stdFields.Password.set(data, password);
      // Uses Core.defaultCountryCode, not this object's countryCode field.
      stdFields.CountryCode.set(data, Core.defaultCountryCode);

      try {
         if(Core.initTrace.isOn(TraceFlag.ViewSendRecv)){
            log.log(ViewHelpers.SENDVIEW, viewName);
         }

         View view = View.getView(viewName);
         if(view == null){
            throw awdError.internalError(128);
         }

         iVSEncoding encoder = view.getEncoder();
         // Falls back to awdEncodingAll when the view supplies no encoder.
         if (encoder == null) {
            encoder = new awdEncodingAll();
         }

         Request req = new Request();
         req.requesterName = "awdConnection";
         String request = view.buildRequest(data, Core.initTrace);
         req.trace = Core.initTrace;
         if (req.trace.isOn(TraceFlag.ViewBuffers)) {
            log.debug("View Out : " + request);
         }
         // The built request text becomes bytes in the platform default charset, then is converted
         // by the host's encoder.
         req.viewRequest = encoder.encode(request.getBytes(),  myHost.getEncoder());
         req.viewName = view.getViewName();
         req.tsSendToComms = System.currentTimeMillis();

         // The exit may rewrite the outgoing bytes; a null result is treated as exit failure and
         // raised as CONNEXITERR.
         if(connExit != null) {
            byte[] buffer = (byte[])req.viewRequest;
            if (req.trace.isOn(TraceFlag.DEBUG) || req.trace.isOn(TraceFlag.ViewBuffers)) {
               log.debug("Outgoing buffer length before exit " + buffer.length + ".");
            }

            req.viewRequest = connExit.toHost(buffer);

            if(req.viewRequest == null){
               awdError err = new awdError(CONNEXITERR, myHost.getConnectionExitClass());
                throw err;
            }
            if (req.trace.isOn(TraceFlag.DEBUG) || req.trace.isOn(TraceFlag.ViewBuffers)) {
               buffer = (byte[])req.viewRequest;
               log.debug("Outgoing buffer length after exit " + buffer.length + ".");
               log.debug("View out after exit: " + new String(buffer));
            }
         }
         // Sends directly on the given socket, without getSocket/releaseSocket or the host
         // throttle.
         socket.send(req);

         // Incoming bytes go through the exit before decoding, the reverse of the outgoing order.
         if(connExit != null){
            byte[] buffer = (byte[])req.viewResponse;
            if (req.trace.isOn(TraceFlag.DEBUG) || req.trace.isOn(TraceFlag.ViewBuffers)) {
               log.debug("View in before exit: " + new String(buffer));
               log.debug("Incoming buffer length before exit " + buffer.length + ".");
            }
            req.viewResponse = connExit.fromHost(buffer);

            if(req.viewResponse == null){
               awdError err = new awdError(CONNEXITERR, myHost.getConnectionExitClass());
               throw err;
            }

            if (req.trace.isOn(TraceFlag.DEBUG) || req.trace.isOn(TraceFlag.ViewBuffers)) {
               buffer = (byte[])req.viewResponse;
               log.debug("Incoming buffer length after exit " + buffer.length + ".");
            }
         }

         req.tsCommsComplete = System.currentTimeMillis();

         req.viewResponse = encoder.decode((byte[]) req.viewResponse, 
                                myHost.getEncoder());

         String response = new String((byte[])req.viewResponse);
         if (req.trace.isOn(TraceFlag.ViewBuffers)) {
            log.debug("View in  : " + response);
         }

         if (req.trace.isOn(TraceFlag.ViewSendRecv)) {
           log.log(VIEWREQ, 
                new Object[] { req.viewName, new Long(req.tsViewReceived - req.tsViewSent) });
         }

         wbDataset output = new wbDataset();
         view.parseResponse(response, output, Core.initTrace);
         req.tsViewParsed = System.currentTimeMillis();

         // Used only to format the current time for the performance log entry.
         timestamp ts = new timestamp(); 

         if(Core.initTrace.isOn(TraceFlag.PerfLogging)){
            long execTime = req.tsViewReceived - req.tsViewSent;
            long TotalTime = req.tsViewParsed - req.tsStart;
            Object[] params = new Object[] {
                req.viewName,
                String.valueOf(execTime),
                String.valueOf(TotalTime),
                ts.format("yyyy-MM-dd HH:mm:ss.SSS"),
                String.valueOf(req.tsViewParsed)
            };

            log.log(ViewHelpers.VIEWPERF, params);
         }

         return output;
      } catch(awdError e) {
         throw e;
      } catch (Exception e) {
         // catch any remaining exceptions here
         log.log(e, "viewHelpers::sendView ");
         throw awdError.internalError(110);
      }
   }


   /**
    * Expects request.viewRequest to hold a String on entry. On return viewRequest holds the
    * encoded, exit-processed bytes and viewResponse holds the decoded response String.
    */
   public void send(Request request) throws awdError {
      if (request.trace.isOn(TraceFlag.ViewBuffers)) {
         log.debug("View Out : " + request.viewRequest);
      }
      // The request's own encoder takes precedence; awdEncodingAll is the default.
      iVSEncoding encoder = request.encoder;
      if (encoder == null) {
         encoder = new awdEncodingAll();
      }
      request.viewRequest = encoder.encode(
         ((String)request.viewRequest).getBytes(), 
         myHost.getEncoder());

      if (connExit != null) {
         byte[] buffer = (byte[])request.viewRequest;

         if (request.trace.isOn(TraceFlag.DEBUG) || request.trace.isOn(TraceFlag.ViewBuffers)) {
            log.debug("Outgoing buffer length before exit " + buffer.length + ".");
         }


         request.viewRequest = connExit.toHost(buffer);
         if (request.viewRequest == null) {
            awdError err = new awdError(CONNEXITERR,
                                        myHost.getConnectionExitClass());
            throw err;
         }
         if (request.trace.isOn(TraceFlag.DEBUG) || request.trace.isOn(TraceFlag.ViewBuffers)) {
            buffer = (byte[])request.viewRequest;
            log.debug("Outgoing buffer length after exit " + buffer.length + ".");
            log.debug("View out after exit: " + new String(buffer));
         }
      }
      // A socket is claimed only after encoding and the outgoing exit succeed, so a failure there
      // holds no socket.
      iSocket comm = getSocket();
      // Each register is paired with exactly one checkOut on every path below.
      myHost.throttle.register();
      request.tsViewBuilt = System.currentTimeMillis();
      request.tsViewSent = System.currentTimeMillis();
      try {
         comm.send(request);
      } catch(awdError awdE) {
         request.tsViewReceived = System.currentTimeMillis();
         myHost.throttle.checkOut();
         releaseSocket(comm);
         throw awdE;
      } catch(Exception e) {
         request.tsViewReceived = System.currentTimeMillis();
         myHost.throttle.checkOut();
         releaseSocket(comm);
         throw awdError.internalError(140);
      }
      // The success path does the same three steps before the response is post-processed.
      request.tsViewReceived = System.currentTimeMillis();
      myHost.throttle.checkOut();
      releaseSocket(comm);

      // A fromHost failure raises CONNEXITERR after the socket is already back in the pool.
      if (connExit != null) {
         byte[] buffer = (byte[])request.viewResponse;
         if (request.trace.isOn(TraceFlag.DEBUG) || request.trace.isOn(TraceFlag.ViewBuffers)) {
            log.debug("View in before exit: " + new String(buffer));
            log.debug("Incoming buffer length before exit " + buffer.length + ".");
         }

         request.viewResponse = connExit.fromHost(buffer);
         if (request.viewResponse == null) {
            awdError err = new awdError(CONNEXITERR,
                                        myHost.getConnectionExitClass());
            throw err;
         }
         if (request.trace.isOn(TraceFlag.DEBUG) || request.trace.isOn(TraceFlag.ViewBuffers)) {
            buffer = (byte[])request.viewResponse;
            log.debug("Incoming buffer length after exit " + buffer.length + ".");
         }
      }
      request.viewResponse = encoder.decode((byte[]) request.viewResponse, 
                                            myHost.getEncoder());

      String response = new String((byte[])request.viewResponse);
      if (request.trace.isOn(TraceFlag.ViewBuffers)) {
         log.debug("View in  : " + response);
      }
      if (request.trace.isOn(TraceFlag.ViewSendRecv)) {
         log.log(VIEWREQ, new Object[] {request.viewName, new Long(request.tsViewReceived - request.tsViewSent) });
      }

      // Statistics are recorded only for completed requests. The outgoing count is the post-exit
      // request length, and the incoming count is the decoded response length. The same two
      // lengths are also reported to the host.
      requests.increment();
      bytesToHost.add(((byte[])request.viewRequest).length);
      bytesFromHost.add(((byte[])request.viewResponse).length);
      myHost.requestComplete(((byte[])request.viewRequest).length, ((byte[])request.viewResponse).length);

      // Replaces the decoded bytes with the String form the caller reads.
      request.viewResponse = response;
   }

   /**
    * Closes each socket separately, logging a failure and continuing, so one bad socket does not
    * stop the rest from closing.
    */
   public void breakConnection(){
      for (int i = 0; i < sockets.length; i++) {
         try{
            sockets[i].close();
         }catch (Exception e) {
            log.log(e,"awdConnection::breakConnection()");
         }
      }
   }

   /**
    * Logs CONNTO when CommTO tracing is on, then closes every socket in the pool.
    */
   public void timedOut() {
      if(Core.trace.isOn(TraceFlag.CommTO)){
         log.log(CONNTO, myHost.getName(), userID);
      }

      breakConnection();
   }

   public String getUser() {
      return userID;
   }

	public String getPassword(){
      return password;
   }

   public String getHostName() {
      return myHost.getName();
   }

   public int numberRequests() {
      return requests.getCount();
   }

   public int bytesSent() {
      return bytesToHost.getCount();
   }

   public int bytesReceived() {
      return bytesFromHost.getCount();
   }

   public long lastActivity() {
      return lastRequest;
   }

   public boolean isPersistent() {
      return persistant;
   }

   public boolean isProxy() {
      return false;
   }

   public int getDataLength() {
      return myHost.getDataLength();
   }

   public String getHostAddress() {
      return hostAddress;
   }

   public int getHostPort() {
      return hostPort;
   }
}
