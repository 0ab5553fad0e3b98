/*
 * Runs each moved job file through a shared JobServer on a pool of reusable worker threads and
 * writes the response into the output directory. The settings, pool controller and job-name list
 * are static. The watcher's instance, built with the three-argument constructor, therefore
 * configures them for every worker the pool creates with the no-argument constructor. process
 * builds the pool on first use, takes a worker, fills in its file and starts or wakes it. run does
 * one job; then returnToPool marks the worker paused and releases it, and it waits for the next
 * job. shutdown waits until no worker is in use before dropping the pool.
 */
package com.milavik.awd.JobServer.DirectoryWatcher;

import com.milavik.awd.JobServer.JobServer;
import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.FileHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.ecomm.util.PoolCtrlr;
import com.milavik.ecomm.util.PoolObj;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * This class extends Thread and implements PoolObj so that it can keep
 * track of creating, using an restarting idle thread.
 */
public class DirectoryWatcherProcessThread extends Thread implements PoolObj {
    private static int maxThreads;
    /**
     * Names of jobs seen so far; workers search and add to it through the synchronized view.
     */
    private static Vector jobList = new Vector();
    private static List syncJobList = Collections.synchronizedList(jobList);
    private static JobServer server = null;
    private static String name = "ProcessThread";
    private static File outputFileDir;
    private static PoolCtrlr controller = null;
    /**
     * Set on the pooled worker by process; after a good write the worker deletes it, after a
     * failed request it moves it into the output directory.
     */
    private File inputFile;

/**
 * @param outputfiledir File
 * @param jobserver JobServer
 * @param maxthreads int
 */
    public DirectoryWatcherProcessThread(File outputfiledir, JobServer jobserver, int maxthreads){
        // The static fields are overwritten, so the last instance built sets the directory, server
        // and pool size for all workers.
        outputFileDir = outputfiledir;
        server = jobserver;
        maxThreads = maxthreads;
    }

    public void shutdown(){
        if (controller != null){
            // Polls every half second until the pool has no object in use; the fields are cleared
            // only if a pool was ever created.
            while (controller.getCurrentNumObjsInUse() > 0){
                log.debug(new StringBuffer(name)
                            .append("::DirectoryWatcher::There are still ")
                            .append(controller.getCurrentNumObjsInUse())
                            .append(" thread processing").toString());
                try {
                    Thread.sleep(500);  // wait for a half-second
                } catch (InterruptedException ie) {
                    // ignored
                }
            }

            controller = null;
            syncJobList = null;
            inputFile = null;
            outputFileDir = null;
        }
    }

    // Attributes for this object
    private String fileName;
    private String response;
    /**
     * True while idle in the pool; run waits on this object's monitor until process clears it and
     * calls restart.
     */
    private boolean paused;
    /**
     * Makes the next pass of run skip reading and running the job.
     */
    private boolean runException;
    private int id = 0;

   /**
    * Method DirectoryWatcherProcessThread constructor.
    */
    public DirectoryWatcherProcessThread()
   {
       super();
   }

   public void run()
   {
       // Never ends: each pass waits while paused, handles the current inputFile once, then
       // normally returns the worker to the pool.
       while(true) {
           try {
               synchronized (this) {
                   while (paused) {
                       // wait releases the monitor, so restart, which is synchronized on the same
                       // object, can notify.
                       wait();
                   }
               }
           } catch (InterruptedException e) {
           }

           BufferedOutputStream bos = null;
           StringBuffer buf = null;
           try{
               wbDataset jobXML = null;
               wbDataset errorXML = null;

               if (!this.runException){
                   // Note that the file has already been moved from the
                   // input directory to the process directory.

                   boolean goodXML = true;
                   int jobIdx = -1;
                   String jobName = "";
                   byte[] request = new byte[0];

                   // A failure reading the file, in doRequestExit or in reading jobName becomes an
                   // error dataset instead of a response.
                   try {
                       request = FileHelpers.loadBinaryFile(inputFile.getAbsolutePath());
                       jobXML = server.doRequestExit(request);
                       jobName = jobXML.getChildText("jobName");
                       // indexOf gives -1 for a job name not yet in the list.
                       jobIdx = syncJobList.indexOf(jobName);
                   } catch (Exception e){
                       log.log(e, new StringBuffer(name)
                               .append("::run").toString());
                       errorXML = new wbDataset();
                       errorXML.addError(new awdError(e, name), new StringBuffer(name)
                               .append("::run").toString());
                       goodXML = false;
                   }

                   if (goodXML){
                       // A name not yet listed is run under the list's lock and then recorded, so
                       // workers that see a new name at once run it one after another; known names
                       // run without that lock.
                       if (jobIdx == -1){
                           synchronized(syncJobList){
                               server.runJobs(jobXML);
                               syncJobList.add(jobName);
                           }
                       } else {
                           server.runJobs(jobXML);
                       }

                       // The response bytes are turned into a String with the platform default
                       // charset.
                       response = new String(server.doResponseExit(jobXML));
                   } else {
                       response = errorXML.xmlDoc(true);
                   }
               }
                // The output path is the output directory plus the input file's name, e.g.
                // out/job1.xml.
                buf = new StringBuffer();
                buf.append(outputFileDir.getAbsolutePath());
                buf.append(File.separator);
                buf.append(this.fileName);

                // jobXML is null when the request failed, so a good run writes the response under
                // the same name and then deletes the process copy.
                if (jobXML != null){
                    // Write out the output file.
                    bos = new BufferedOutputStream(new FileOutputStream(buf.toString()));
                    bos.write(response.getBytes());
                    bos.close();

                    // Only delete the process file if it written successfully.
                    inputFile.delete();
                    inputFile = null;
                } else {
                    // After a failed request the input moves to out/<name> and the error XML goes
                    // to out/<name>.err, so the job leaves the process directory either way.
                    inputFile.renameTo(new File(buf.toString()));

                    // write the error file out
                    buf.append(".err");
                    bos = new BufferedOutputStream(new FileOutputStream(buf.toString()));
                    bos.write(response.getBytes());
                    bos.close();
                }

                bos = null;
                // The worker is released only after the write, so the pool cannot hand it a new
                // file while it is still writing.
                returnToPool(this);
           } catch (FileNotFoundException fnf)  {
               log.log(fnf,  new StringBuffer(name).append(":run::").append(this.hashCode()).toString());
               // A missing output directory is recreated once; if that works, the worker keeps
               // running with runException set instead of going back to the pool.
               if (!outputFileDir.isDirectory()) {
                    log.debug(new StringBuffer(outputFileDir.getAbsolutePath())
                             .append(" does not exist. Attempting to create.").toString());
                   outputFileDir.mkdirs();
                   if (!outputFileDir.isDirectory()){
                       log.debug(new StringBuffer("output directory (")
                                   .append(outputFileDir.getAbsolutePath())
                                   .append(") not found ")
                                   .append(name).append("::RUN:").append(this.hashCode()).toString());
                       log.debug(new StringBuffer(String.valueOf(this.fileName))
                                   .append(" could not be written to ")
                                   .append(buf.toString())
                                   .append(" but may have been processed")
                                   .toString());
                       returnToPool(this);
                       continue;
                   }
                   // On the next pass jobXML stays null, so the process file is moved into the
                   // output directory and the earlier response is written under the .err name.
                   this.runException = true;
               } else {
                   log.debug(new StringBuffer(String.valueOf(this.fileName))
                               .append(" could not be written to ")
                               .append(buf.toString())
                               .append(" but may have been processed")
                               .toString());
                   returnToPool(this);
               }
           } catch (IOException ioe){
               log.debug(new StringBuffer(ioe.toString())
                           .append(" in ")
                           .append(name)
                           .append(" IOException in thread ")
                           .append(this.hashCode()).toString());
               log.debug(new StringBuffer(String.valueOf(this.fileName))
                           .append(" output may be incomplete. ").toString());
               // Every other path returns the worker to the pool, so a failed file does not keep a
               // pool slot.
               returnToPool(this);
           } catch (Exception e){
              log.debug(new StringBuffer(e.toString())
                          .append(" in thread ")
                          .append(this.hashCode()).toString());

              returnToPool(this); // put me back in the pool for usage.
          }
       }
   }

/**
 * Method process
 *
 * This method processes the inputFile given from the Monitor Directory
 * @param givenInputFile File
 */
    public void process(File givenInputFile) {
        DirectoryWatcherProcessThread controlObject = null;

        // The pool is built on the first call, with this class as the worker type; a failure there
        // is only printed.
        if (controller == null){
            // if our controller is null, we will create it
            try {
                controller = new PoolCtrlr();

                Class workerClass = Class.forName(this.getClass().getName());
                controller.createPool(workerClass, 0, 1, maxThreads, null);
                controller.setNumRetries(1 * 100);
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        // Get an object from the controller.
        // It is released again in returnToPool.

        controlObject = (DirectoryWatcherProcessThread)controller.getPoolObj();

        // A null worker means none could be had; the watcher scans only the input directory, so
        // the file stays in the process directory.
        if (controlObject != null){
            if (Core.trace.isOn(TraceFlag.DEBUG)){
                log.debug(new StringBuffer(name)
                            .append("::process - Removed thread from pool, hashCode is ")
                            .append(String.valueOf(controlObject.hashCode()))
                            .append(", pool now has ")
                            .append(controller.getPoolSize() - controller.getCurrentNumObjsInUse())
                            .append(" thread(s) available and ")
                            .append(controller.getPoolSize())
                            .append(" total thread(s).").toString());
            }

            // The fields are set before start or restart, so the worker sees them once it leaves
            // wait.
            controlObject.paused = false;
            controlObject.runException = false;
            controlObject.fileName = givenInputFile != null ? givenInputFile.getName() : null;
            controlObject.inputFile = givenInputFile;

            if (Core.trace.isOn(TraceFlag.DEBUG)){
                log.debug(new StringBuffer("Processing file ")
                                    .append(controlObject.fileName)
                                    .append(" with thread: ")
                                    .append(controlObject.hashCode()).toString());
            }

            // A pool object that has never run is started; one parked in wait is woken by restart
            // instead.
            if (controlObject.isAlive()){
                controlObject.restart();
            } else {
                controlObject.start();
            }
        } else {
            if (Core.trace.isOn(TraceFlag.DEBUG)){
                log.debug(new StringBuffer(name)
                            .append("::process - was unable to obtain a thread for processing ")
                            .append(givenInputFile.getName())
                            .append(". Job will remain in ")
                            .append(givenInputFile.getAbsolutePath()).toString());
            }
        }
    }

   /**
    * Method restart will continue me.
    */
   protected synchronized void restart() {
       notifyAll();
   }

   /**
    * Method returnToPool releases me back to the pool for re-use
    */
   private static synchronized void returnToPool(DirectoryWatcherProcessThread it) {
       // paused is set before release, so when run loops back the worker waits unless process has
       // already cleared it.
       it.paused = true;

       try{
           // The method is static synchronized, so releases from several workers go through the
           // class lock one at a time.
           controller.releasePoolObj(it);
       } catch(Exception e){
           e.printStackTrace();
       }

        if (Core.trace.isOn(TraceFlag.DEBUG)){
            log.debug(new StringBuffer(name)
                    .append("::returnToPool - putting thread back in pool, hashCode is ")
                    .append(String.valueOf(it.hashCode()))
                    .append(", pool now has ")
                    .append(controller.getPoolSize() - controller.getCurrentNumObjsInUse())
                    .append(" thread(s) available.").toString());
        }
   }

   /**
    * @param elementid int
    */
   public void setElementId(int elementid) {
       // Pool-assigned id, stored here and returned by getElementId.
       this.id = elementid;
   }

   /**
    * @return int
    */
   public int getElementId() {
       return this.id;
   }

   /**
    *
    */
   public void destroyObject() {
   }

   /**
    * @param object Object
    */
   public void setInitObject(Object object) {
   }

}
