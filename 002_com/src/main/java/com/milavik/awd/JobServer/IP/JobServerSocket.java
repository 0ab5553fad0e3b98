/*
 * Listens for TCP connections on the port held by the JobServerIP and hands each accepted socket
 * to JobServerIPThread.process. run waits for Core.ready, binds the ServerSocket, then accepts
 * connections while active is true; if binding fails, the error is logged and the thread ends
 * without listening. shutDown clears active, closes the socket, quiesces the worker threads, waits
 * until jobs.activeRequests() reaches zero, then calls JobServerIPThread.shutdown.
 */
package com.milavik.awd.JobServer.IP;

import com.milavik.awd.ns2.Core;
import com.milavik.awd.util.NetHelpers;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.log;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;

class JobServerSocket extends Thread {

  private JobServerIP jobs;
  private boolean     active = true;
  private int         socketBackLog = 50;
  private ServerSocket     serv;

  public final static awdMessageFormat BINDERROR = new awdMessageFormat("BINDERROR", "{0} was unable to create server socket on host {2} at port {1}, cannot continue!");

  public JobServerSocket(JobServerIP jobServerIP, int socketBackLog) {
    jobs = jobServerIP;
    this.socketBackLog = socketBackLog;
  }

  public void run() {
    try {
      while (!Core.ready) {
        // Checks Core.ready every 500 ms, so binding never starts before the core is ready.
        synchronized (this) { Thread.currentThread().wait(500L); }
      }

      // bind to the configured host only when java.ip.server.hostname is set
      Properties props = System.getProperties();
      if (StringHelpers.isBlank(props.getProperty("java.ip.server.hostname"))) 
        serv = new ServerSocket(jobs.port, socketBackLog);
      else
        serv = new ServerSocket(jobs.port, socketBackLog, NetHelpers.myInetAddress());
    } catch (Exception e) {
      // The argument order matches the BINDERROR placeholders: {0} server name, {1} port, {2}
      // local IP.
      Object[] err = {jobs.getName(), String.valueOf(jobs.port), NetHelpers.myIP()};
      log.log(BINDERROR, err);
      log.log(e, jobs.getName());
    }

    // if we got a socket...
    if (serv!=null) {
      // set up the main port listener.
      while (active) {
        // Any accept or dispatch error is logged and the loop goes on, so one bad connection does
        // not stop the listener.
        try {
          // if a session is subsequently established,
          Socket req = serv.accept();
          // let a jobserver thread process it
          JobServerIPThread.process(jobs, req);
        } catch (Throwable t) {
          log.log(t, "JobServerIP::run, main loop");
        }
      }
    }
  }

  public synchronized void shutDown() {
    try {
      active = false;
      // Closing the socket makes the blocked accept in run throw; since active is already false,
      // the accept loop then ends.
      serv.close();

      // stop and finish up any active job server threads
      JobServerIPThread.quiesce();
      // Polls every 500 ms and logs the remaining count until all in-flight requests finish.
      while (jobs.activeRequests()>0) {
        log.debug(new StringBuffer("JobServerIP : ")
             .append("there are ")
             .append(String.valueOf(jobs.activeRequests()))
             .append(" request(s) still active, going to pause...")
             .toString());
        sleep(500L);
      }
      JobServerIPThread.shutdown();
    } catch (Exception e) {
      log.log(e, "JobServerIP::shutDown");
    }
  }


}
