/*
 * Pooled worker that serves one client connection at a time. process takes a worker from the
 * server's PoolCtrlr, attaches the server and socket, and either starts the thread or wakes it
 * with restart. run then loops over requests: IPPacket.receive, doRequestExit, dispatch on the
 * request type, doResponseExit and IPPacket.send, until an I/O or unexpected error, a killThread
 * request or the static shutdown flag ends it. The socket is then closed and the worker goes back
 * to the pool paused, waiting for its next handoff. Static fields (request counter, Runtime
 * handle, shutdown flag, timer) are shared by all workers.
 */
package com.milavik.awd.JobServer.IP;

import com.melvozo.timing.ITimer;
import com.melvozo.timing.TimerFactory;
import com.milavik.awd.JobServer.StopJob;
import com.milavik.awd.JobServer.requestType;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.log;
import com.milavik.awd.util.timestamp;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.ecomm.util.PoolObj;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
* JobServerIPThread is a pooled worker thread that is handed a client
* connection by the socket listening thread and serves the requests
* arriving on it.
*/
public class JobServerIPThread extends Thread implements PoolObj {

   /**
    * Counts requests only while DEBUG tracing is on, updated under syncObj; shutdown() resets it
    * to 0.
    */
   private static int requestCount = 0;
   private static Runtime runtime = null;
   private static Object syncObj = new Object();
   /**
    * Set by quiesce and checked by each worker after every response; each new worker's constructor
    * resets it to false.
    */
   private static boolean shutdown = false;
   
   private int id = 0;

   private JobServerIP jobs;
   private Socket socket;
   /**
    * Cleared by process before a handoff and set by returnToPool; run waits on this object's
    * monitor while it is true.
    */
   private boolean paused;
   /**
    * Taken right after each request is received and used to time the response.
    */
   double startTime = 0;

   /**
    * The static block below limits its formatted intervals to three fraction digits.
    */
   private static final ITimer timer = TimerFactory.newTimer();

   /** Message Key */
   public static final awdMessageFormat INITERR = 
      new awdMessageFormat("ipINITERR", "An exception occurred while"
      + " connecting to socket: {0}.");

   /** Message Key */
   public static final awdMessageFormat IPCONNECT =
      new awdMessageFormat("IPCONNECT", "A socket has been opened from {0} "+": {1}.");
   public static final awdMessageFormat IPREQUEST =
      new awdMessageFormat("IPREQUEST", "A request has been received from {0} "+": {1}.");
   public static final awdMessageFormat REQDATA =
      new awdMessageFormat("REQDATA", "Request type: {0}  XML length: {1}  Data length: {2}");
   public static final awdMessageFormat RCVIPREQ =
      new awdMessageFormat("RCVIPREQ", "An IO Error occured receiving request {0}.");
   public static final awdMessageFormat REQIPEOF =
      new awdMessageFormat("REQIPEOF", "An EOF Error occured receiving request {0}.");
   public static final awdMessageFormat SNDIPRSP =
      new awdMessageFormat("SNDIPRSP", "An IO Error occured sending response {0}.");
   public static final awdMessageFormat IPCLOSED =
      new awdMessageFormat("IPCLOSED", "A {0} Exception, likely caused by a " +
      "closed IP socket, occurred in {1} : {2}");

   public static final awdMessageFormat IPPERFREC =
      new awdMessageFormat("IPPERFREC", "{0}: Request executed in {1} ms, " +
      "end time: {2} ({3}).");


   static {
      timer.format().setMaximumFractionDigits(3);
   }

   /**
    * Hands the socket to a pooled worker; also called by a worker for its own socket when a
    * request asks for killThread.
    */
   public static void process(JobServerIP jobServerIP, Socket socket) {

      if (jobServerIP.traceIsOn(TraceFlag.DEBUG)) {
         synchronized (syncObj) {
            if (runtime == null) {
               runtime = Runtime.getRuntime();
            }

            long totalMemory = runtime.totalMemory();
            long freeMemory = runtime.freeMemory();
            long usedMemory = totalMemory - freeMemory;

            String memory = "\tTotal Memory for NetServer: "
                            + totalMemory + ".\n"
                            + "\tFree Memory for NetServer: "
                            + freeMemory + ".\n"
                            + "\tUsed Memory for NetServer: "
                            + usedMemory + ".\n";

            requestCount++;
            log.debug(jobServerIP.getName() +
                  "::process - new request, this is request number " +
                  requestCount + ".\nMemory summary:\n" + memory);
         }
      }

      JobServerIPThread it = null;
      try {
         // keep asking the pool until a thread is available
         it = (JobServerIPThread) jobServerIP.ctrlr.getPoolObj();
         // Spins until the pool yields a worker; the loop has no delay or bound of its own.
         while (it == null) {
            if (jobServerIP.traceIsOn(TraceFlag.DEBUG)) {
               log.debug(jobServerIP.getName() + "::process - All Threads in use, still trying");
            }
            it = (JobServerIPThread) jobServerIP.ctrlr.getPoolObj();
         }
         if (jobServerIP.traceIsOn(TraceFlag.DEBUG)) {
            log.debug(jobServerIP.getName() + "::process - Pool size is "+jobServerIP.ctrlr.getPoolSize());
            log.debug(jobServerIP.getName() + "::process - Removed thread from pool, pool now has " +
               jobServerIP.ctrlr.getCurrentNumObjsInUse() + " thread(s) in use and " +
               (jobServerIP.ctrlr.getPoolSize() - jobServerIP.ctrlr.getCurrentNumObjsInUse()) +
               " available thread(s). ");
            if(jobServerIP.ctrlr.getCurrentNumObjsInUse() == 0)
            {
            log.debug(jobServerIP.getName() + "::Process - All Threads are now being used for Processing");
            }
         }

         // All fields are set before waking the thread, so its wait loop sees paused false and a
         // non-null socket. A live thread has already been started and is parked in run after
         // returnToPool, so it is notified; a fresh pool object is started instead.
         it.jobs = jobServerIP;
         it.socket = socket;
         it.paused = false;
         if (it.isAlive())
         {
            it.restart();
         }
         else
         {
            it.start();
         }

      } catch (Throwable t) {
         // Only when a worker was obtained is its socket closed and its references cleared.
         if (it != null) {
            it.jobs = null;
            if (it.socket != null) {
               try {
                  it.socket.close();
               } catch (IOException e) {
               } // yup, do nothing
               it.socket = null;
            }
            it = null;
         }
      }
   }

   /**
    * Only raises the flag; each worker finishes its current request, then leaves its request loop.
    */
   protected static synchronized void quiesce() {
      shutdown = true;
   }

   /**
    * Closing each worker's socket makes its blocked read fail with an IOException, which ends that
    * worker's request loop. Only the first actCount entries filled by enumerate are checked.
    */
   protected static synchronized void shutdown() {
      requestCount = 0;
      int actCount = Thread.activeCount();
      Thread[] active = new Thread[actCount + 1];
      int i;
      Thread.enumerate(active);
      for (i=0; i<actCount; i++) {
         if (active[i] instanceof JobServerIPThread) {
            JobServerIPThread ipThread = (JobServerIPThread) active[i];
            try {
               if (ipThread.socket != null) {
                  ipThread.socket.close();
               }
            } catch (Exception e) {
               log.log(e, "JobServerIPThread::shutdown - socket.close()");
            }
         }
         active[i] = null;
      }
   }

   private static void returnToPool(JobServerIPThread it) {
      // The counts are adjusted by one because releasePoolObj has not yet run.
      if (it.jobs.traceIsOn(TraceFlag.DEBUG)) {
         log.debug(it.jobs.getName() + "::returnToPool - Putting thread back in pool, pool now has " +
         (it.jobs.ctrlr.getCurrentNumObjsInUse()-1) + " thread(s) in use and " +
         (it.jobs.ctrlr.getPoolSize() - it.jobs.ctrlr.getCurrentNumObjsInUse() + 1) +
         " available thread(s). ");
      }
      it.socket = null;
      it.paused = true;
      // jobs is cleared before the release so a pooled thread keeps no server or socket reference;
      // the owner is held locally to reach the controller.
      JobServerIP owner = it.jobs;
      it.jobs = null;
      try {
         owner.ctrlr.releasePoolObj(it);
      } catch (Throwable t) {
         // This should not happen
         log.log(t, "JobServerIPThread::returnToPool - ctrlr.releasePoolObj()");
      }
   }

   public JobServerIPThread() {
      shutdown = false;
      // Daemon, so idle pooled workers do not keep the JVM alive.
      setDaemon(true);
   }

   protected synchronized void restart() {
      // Must hold the monitor to notify; wakes the wait in run once process has cleared paused.
      this.notifyAll();
   }

   /**
   * Waits until a socket is handed over, then serves its requests
   * until the connection ends, and goes back to the pool
   */
   public void run() {
      try {
         boolean killThread;
         while (true) {
            killThread=false;
            // A fresh packet per handoff, so nothing from the previous client's packet carries
            // over.
            IPPacket ip = new IPPacket();
            try {
               try {
                  synchronized (this) {
                     // Looping on paused guards against spurious wakeups; a notify that comes
                     // before wait is not lost, because paused is already false.
                     while (paused) {
                        wait();
                     }
                  }
               } catch (InterruptedException ie) {
                  // don't worry about this
               } catch (Exception e) {
                  log.unanticipatedException(e, jobs.getName() + "::run");
               }

               if (jobs.traceIsOn(TraceFlag.DEBUG)) {
                  InetAddress requestHost = socket.getInetAddress();
                  int requestPort = socket.getPort();
                  log.log(IPCONNECT, requestHost, String.valueOf(requestPort));
               }

               ip.setEncoding(jobs.encoder);

               boolean processing = true;
               String requestXML = null, responseXML = null;
               int type = 0, responseType = 0;
               byte[] source = new byte[0];
               byte[] image = new byte[0];
               byte[] request = new byte[0];
               byte[] response = new byte[0];
               boolean xmlOnly = false;
               wbDataset requestData = null;
               boolean clientDisconnect = false;

               while (processing) {
                  try {
                     // Reset each request so a RunJob response does not resend the previous
                     // request's image.
                     image = new byte[0];
                     // Blocks until one complete request is read; on a protocol error IPPacket
                     // throws awdError and the error is answered below.
                     ip.receive(this.socket);
                     startTime = timer.getCalcTime();
                     request = ip.getXMLbytes();
                     type = ip.getRequestType();
                     responseType = type;
                     xmlOnly = ip.isXMLOnly();
                     if (jobs.traceIsOn(TraceFlag.DEBUG)) {
                        InetAddress requestHost = socket.getInetAddress();
                        int requestPort = socket.getPort();
                        log.log(IPREQUEST, requestHost, String.valueOf(requestPort));
                        Object[] parm = {new Integer(type), new Integer(ip.getXMLLength()), new Integer(ip.getDataLength())};
                        log.log(REQDATA, parm);
                     }

                     if (jobs.traceIsOn(TraceFlag.Application)) {
                        log.debug(jobs.getName() + " Received Request:\n" +
                           StringHelpers.dump(request));
                     }

                     // Counts only the XML bytes, not the data payload.
                     jobs.addBytesRecieved(request.length);
                     requestData = jobs.doRequestExit(request);

                     // GetTextImage is GetImage with the format forced to "original"; UploadSource
                     // passes the data payload. Any other type is only run through the exits and
                     // answered as RunJob.
                     switch (type) {
                     case requestType.RunJob:
                        jobs.runJobs(requestData);
                        break;
                     case requestType.GetImage:
                        image = jobs.getImage(requestData);
                        break;
                     case requestType.GetTextImage:
                        requestData.setChildText("format", "original");
                        image = jobs.getImage(requestData);
                        break;
                     case requestType.UploadSource:
                        source = ip.getdata();
                        jobs.uploadSource(requestData, source);
                        break;
                     default:
                        responseType = requestType.RunJob;
                        break;
                     }
                     
                     // Check whether killing the thread was requested
                     wbDataset awdNode = requestData.childByName("AWD");
                     // A request carrying AWD/killThread ends this loop and the child is removed
                     // before the response is built, so the client never sees it.
                     if(awdNode != null)
                     {
                        wbDataset killThreadNode = awdNode.childByName("killThread");                     
                        if(killThreadNode != null)
                        {
                           //Remove node so it isn't returned to the client
                           processing = false; // Breaks the while(processing) loop
                           killThread = true;
                           awdNode.removeChild(killThreadNode);
                        }                      
                     }

                  } 
                  catch (StopJob sj) {
                     // A StopJob supplies the dataset to answer with; the loop goes on and the
                     // response keeps the request's type.
                     requestData = sj.getWbXML();
                  }
                  catch (awdError awde) {
                     log.log(awde);
                     requestData = new wbDataset("DST");
                     requestData.addError(awde, jobs.getName());

                     // Error responses are always sent with the RunJob type.
                     responseType = requestType.RunJob;
                  } catch (java.io.IOException e) {
                     // Receive I/O errors, including end of stream, end the loop; an error
                     // response is still attempted, but clientDisconnect keeps it out of the
                     // statistics.
                     clientDisconnect = true;
                     processing = false;
                     awdError err = new awdError(RCVIPREQ, e);
                     requestData = new wbDataset("DST");
                     requestData.addError(err, jobs.getName());

                     if (jobs.traceIsOn(TraceFlag.DEBUG)) {
                        log.log(IPCLOSED, new Object[] {e.getClass().getName(),
                           jobs.getName()+":reading/processing request",
                           e.getMessage()});
                     }
                  } catch (Exception e) {
                     log.unanticipatedException(e, "Reading request, " +
                        "performing job");
                     // Unexpected failures answer with an internal error and end the loop.
                     awdError err = awdError.internalError(125);
                     requestData = new wbDataset("DST");
                     requestData.addError(err, jobs.getName());
                     processing = false;
                  }

                  if (requestData != null) {
                     response = jobs.doResponseExit(requestData);
                  }

                  try {
                     if ((jobs.traceIsOn(TraceFlag.Application))) {
                        log.debug(jobs.getName() + " Sending Response:\n" + StringHelpers.dump(response));
                     }
                     // send it - build a packet and set up the header
                     ip.send(responseType, this.socket, response, image, xmlOnly);
                     try {
                        if (!clientDisconnect) {
                           double endTime = timer.getCalcTime();
                           String total = timer.getFormattedInterval(startTime);
                           // Any failure while recording statistics is swallowed, so it never
                           // affects the connection.
                           jobs.addBytesSent(response.length, StringHelpers.intValue(total));
                           if (jobs.traceIsOn(TraceFlag.PerfLogging)) {
                              timestamp ts = new timestamp();
                              Object[] parm = {jobs.getName(), total, ts, String.valueOf(endTime)};
                              log.log(IPPERFREC, parm);
                           }
                        }
                     } catch (Exception e) {
                        // profile code, do not worry about it
                        if (jobs.traceIsOn(TraceFlag.DEBUG)) {
                           log.log(e, jobs.getName());
                        }
                     }
                  } catch (java.io.IOException e) {
                     // A failed send ends the loop; the error is only logged when DEBUG tracing is
                     // on.
                     processing = false;
                     awdError err = new awdError(SNDIPRSP, e);
                     if (jobs.traceIsOn(TraceFlag.DEBUG)) {
                        log.log(IPCLOSED, new Object[] {e.getClass().getName(),
                           jobs.getName()+":sending reply", e.getMessage()});
                     }
                  } catch (Exception e) {
                     processing = false;
                     log.unanticipatedException(e, jobs.getName() + ": sending reply");
                     awdError awdE = awdError.internalError(126);
                  }

                  // Stop this thread if shutdown has been called
                  if (shutdown) {
                     // Checked after each response, so a quiesced worker stops between requests,
                     // never during one.
                     processing = false;
                  }

                  if (requestData != null) {
                     // Disposed every iteration, whichever path produced the dataset.
                     requestData.dispose();
                     requestData = null;
                  }
               }
            } finally {
               // The same socket is handed to another worker via process, and this thread breaks
               // out of run without closing the socket or returning itself to the pool, so the
               // pool keeps counting it as in use.
               if (killThread) {
                  log.debug(jobs.getName() + ":killThread - Thread is being marked inUse and being returned to the pool");
                  log.debug(jobs.getName() + ":killThread - Creating a new thread to handle requests for this client...");
                  process(jobs, socket);
                  break;  // A new thread now serves this client, so this one ends.
               } else {

                  try {
                     // Normal end of a connection: close, release to the pool, then loop back to
                     // wait while paused.
                     this.socket.close();
                  } catch (Exception e) {
                     log.log(e, jobs.getName() + "::run - socket.close()");
                  }

                  returnToPool(this);

                  ip = null;
               }
            }
         }
      } catch (Throwable t) {
         // Anything escaping the loop ends the thread: its socket is closed and references
         // cleared, but it is not returned to the pool.
         log.unanticipatedException(t, "JobServerIPThread::run");
         try {
            this.socket.close();
         } catch (Exception e) {
         } // Do not care about socket close errors
         jobs = null;
         socket = null;
      }
   }

   public void setElementId(int id) {
      // Identifier assigned by the pool controller through PoolObj.
      this.id = id;
   }

   public int getElementId() {
      return id;
   }

   /**
    * The pool's init and destroy hooks do nothing for this worker.
    */
   public void setInitObject(Object initObject) {}
   public void destroyObject() {}
}
