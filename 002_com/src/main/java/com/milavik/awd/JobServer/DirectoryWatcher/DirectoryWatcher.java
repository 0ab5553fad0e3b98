/*
 * Polls an input directory on a daemon thread, moves each file whose name ends in the configured
 * extension into a process directory, and passes it to a DirectoryWatcherProcessThread, which runs
 * it through a JobServer and writes the result into the output directory. init reads settings from
 * a wbDataset, builds the JobServer and the helper, and makes sure all three directories exist. It
 * then registers a discovery entry, starts the thread, and only after that publishes the instance.
 * The go and processing flags are shared between the watcher thread and shutDown. shutDown clears
 * go, waits while a file is mid-handoff, then shuts down the helper and the JobServer and clears
 * the instance. The statistics and trace methods delegate to the JobServer, so they work only
 * between a successful init and shutDown.
 */
package com.milavik.awd.JobServer.DirectoryWatcher;

import com.milavik.awd.JobServer.JobServer;
import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.iServer;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.discovery.Discovery;
import com.milavik.awd.util.discovery.DiscoveryService;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.io.File;

/**
 *  This server will poll a given directory for xml files.
 *  The xml file will be run through a given job server
 *  and have an output file produced with in a given out directory.
 **/
public class DirectoryWatcher implements  Runnable, iServer {
    private String name = "Directory Watcher";
    private String desc = "";
    private String inputDir = "";
    private String outputDir = "";
    private String processDir = "";
    /**
     * Compared with endsWith on each listed name; init adds a leading dot when the configured
     * value lacks one, so "xml" becomes ".xml".
     */
    private String inputFileExtension = ".xml";

    /**
     * Built from the three directory strings in init and set to null again by shutDown.
     */
    private File inputFileDir = null;
    private File processFileDir = null;
    private File outputFileDir = null;
    /**
     * Overridden in init only when sleepPeriod is not blank; passed to Thread.sleep after each
     * full pass over the directory listing.
     */
    private long sleepPeriod = 300000L; // default sleep period is 5 minutes or 300000 milliseconds
    /**
     * Passed to the process helper, which hands it to the pool as its thread limit.
     */
    private int maxThreads = 10;

    /**
     * Entries from the current one to the end of the listing, e.g. 4 while on index 6 of a
     * 10-entry listing; only shutDown's wait message reads it.
     */
    private int leftToProcess = 0;

    /**
     * Read by the watcher loop after shutDown clears it; volatile so the loop sees the change
     * before it takes the next entry.
     */
    private volatile boolean go = true; // when false will stop me.
    /**
     * True while the loop handles one listing entry; shutDown waits on it so a file is not left
     * between the move and the handoff.
     */
    private volatile boolean processing = false;
    private JobServer server = null;
    /**
     * Helper whose process method hands each moved file to a pooled worker thread.
     */
    private DirectoryWatcherProcessThread pt = null;


    private Thread me = null;
    /**
     * Set at the end of a successful init and cleared by shutDown.
     */
    private static DirectoryWatcher instance;

    /**
     * Method getName
     *
     *
     * @return String
     *
     */
    public String getName() {
        return this.name;
    }

/**
 * Method getInputDir
 *
 * @return String
 */
    public String getInputDir(){
        return this.inputDir;
    }

/**
 * Method getProcessDir
 *
 * @return String
 */
    public String getProcessDir(){
        return this.processDir;
    }

/**
 * Method getOutputDir
 *
 * @return String
 */
    public String getOutputDir(){
        return this.outputDir;
    }


    /**
     * Method getInstance returns I am
     *
     *
     * @return DirectoryWatcher
     *
     */
    public static DirectoryWatcher getInstance() {
        return DirectoryWatcher.instance;
    }


    /**
     * Built from the trace child in init; setTrace and getTrace act on the JobServer's trace, not
     * this one.
     */
    private TraceFlag tFlg = null;

    /**
     * Method init starts me.
     *
     *
     * @param initData
     *
     * @throws awdError
     *
     */
    public void init(wbDataset initData) throws awdError {

        // Note: We set the defaults in case some are not specified.

        try {
            // getDefValue keeps the current field value when the child is absent, so unset
            // settings fall back to the field defaults.
            this.name = StringHelpers.getDefValue(initData.getChildText(
                    "name"), this.name);
            this.desc = StringHelpers.getDefValue(initData.getChildText(
                    "desc"), this.desc);

            String trace = initData.getChildText("trace");
            this.tFlg = new TraceFlag(trace);

            if (Core.trace.isOn(TraceFlag.DEBUG)) {
                log.debug(new StringBuffer("Loading server ")
                                    .append(this.getName()).toString());
            }

            if (Core.trace.isOn(TraceFlag.DEBUG)) {
                log.debug(new StringBuffer("Creating JobServer: ")
                        .append(this.name).toString());
            }

            // The JobServer is initialised from the same dataset, so one configuration block
            // drives both the watcher and its jobs.
            this.server = new JobServer();
            this.server.init(initData);

            this.inputFileExtension = StringHelpers.getDefValue(initData.getChildText("inputFileExtension"), this.inputFileExtension);
            if (!this.inputFileExtension.startsWith(".")){
                // make sure there is a leading dot.
                this.inputFileExtension = new StringBuffer(".").append(this.inputFileExtension).toString();
            }

            this.inputDir = StringHelpers.getDefValue(initData.getChildText(
                    "inputDir"), this.inputDir);
            this.outputDir = StringHelpers.getDefValue(initData.getChildText(
                    "outputDir"), this.outputDir);
            this.processDir = StringHelpers.getDefValue(initData.getChildText("processDir"), this.processDir);

            // A blank or absent sleepPeriod keeps the default; otherwise its int value is widened
            // into the long field.
            if (!StringHelpers.isBlank(initData.getChildText("sleepPeriod"))){
                this.sleepPeriod = StringHelpers.intValue(initData.getChildText("sleepPeriod"));
            }

            // The two-argument intValue takes the current maxThreads as its fallback.
            this.maxThreads = StringHelpers.intValue(initData.getChildText("maxThreads"), this.maxThreads);

            this.inputFileDir = new File(this.inputDir);
            this.processFileDir = new File(this.processDir);
            this.outputFileDir = new File(this.outputDir);

            // Create our process thread helper object.
            pt = new DirectoryWatcherProcessThread(outputFileDir, server, maxThreads);


            // Each directory is created when missing; if it is still not a directory after mkdirs,
            // init fails with an awdError naming the path.
            if (!this.inputFileDir.isDirectory()) {
                this.inputFileDir.mkdirs();
                if (!this.inputFileDir.isDirectory()) {
                    throw new awdError(new Exception("input directory ("
                                               + this.inputDir
                                               + ") not found"),
                                           this.getName() + "::init");
                }
            }

            if (!this.processFileDir.isDirectory()) {
                this.processFileDir.mkdirs();
                if (!this.processFileDir.isDirectory()) {
                    throw new awdError(new Exception("Process directory ("
                                               + this.processDir
                                               + ") not found"),
                                           this.getName() + "::init");
                }
            }

            if (!this.outputFileDir.isDirectory()) {
                this.outputFileDir.mkdirs();
                if (!this.outputFileDir.isDirectory()) {
                    throw new awdError(new Exception("output directory ("
                                               + this.outputDir
                                               + ") not found"),
                                           this.getName() + "::init");
                }
            }

            if (Core.trace.isOn(TraceFlag.DEBUG)) {
                log.debug(new StringBuffer("        Input Directory:    ")
                                    .append(this.inputDir).toString());
                log.debug(new StringBuffer("        Process Directory:  ")
                                    .append(this.processDir).toString());
                log.debug(new StringBuffer("        Output Directory:   ")
                                    .append(this.outputDir).toString());
                log.debug(new StringBuffer("        Max Threads:        ")
                                    .append(this.maxThreads).toString());
                log.debug(new StringBuffer("        Sleep Period:       ")
                                    .append(this.sleepPeriod).toString());
                log.debug(new StringBuffer("        InputFile Extension ")
                                    .append(this.inputFileExtension).toString());
            }

            // Registers the description, directories and sleep period with Discovery, using their
            // values as they stand at this point in init.
            DiscoveryService ds = new DiscoveryService(76);
            ds.setValue("desc", this.desc);
            ds.setValue("InputDir", this.inputDir);
            ds.setValue("ProcessDir", this.processDir);
            ds.setValue("OutputDir", this.outputDir);
            ds.setValue("Sleep Period", Long.toString(this.sleepPeriod));
            ds.buildResponse();
            Discovery.addService(ds);

            // Now, startup the thread to watch for jobs
            me = new Thread(this);
            // Runs at low priority as a daemon, so this thread alone does not keep the JVM
            // running.
            me.setPriority(Thread.MIN_PRIORITY + 1);
            me.setDaemon(true);
            me.setName(this.getName());
            me.start();

            // Any exception thrown before this point is logged and thrown to the caller, so
            // getInstance stays null and no watcher thread is running.
            DirectoryWatcher.instance = this;
        } catch (Exception e){
            log.log(e, new StringBuffer(String.valueOf(this.getName()))
                                    .append("::init").toString());
            log.debug(new StringBuffer(String.valueOf(this.getName())).append(" was not loaded completely.").toString());
            // An awdError is rethrown as is; any other exception is wrapped with the server name
            // and ::init as context.
            throw e instanceof awdError ? (awdError) e : new awdError(e, this.getName() + "::init");
        }
    }

   /**
    * Method run checks for files in the directory. Continues until stopped.
    * As files are found they are sent to a thread for handling
    *
    */
   public void run() {
       String[] list = null;
       File inputFile = null;
       File processFile = null;

       // Each pass lists the input directory, handles each entry, then sleeps; an exception
       // reaching the outer catch clears go and ends the thread.
       while (go) {
           try {
                String fileName = "";

                if (Core.trace.isOn(TraceFlag.DEBUG)){
                    log.debug(new StringBuffer("Directory Watcher checking ")
                            .append(inputDir).append(" for xml files").toString());
                }

               try {
                   // File.list returns null when the path is missing or cannot be read, so the
                   // length check throws the NullPointerException handled below.
                   list = this.inputFileDir.list();
                   if (list.length == 0){
                       if (Core.trace.isOn(TraceFlag.DEBUG)){
                            log.debug(new StringBuffer("No files in input directory (")
                                        .append(this.inputDir).append(")").toString());
                       }
                   } else {
                       if (Core.trace.isOn(TraceFlag.DEBUG)){
                            log.debug(new StringBuffer(String.valueOf(list.length)).append(" files found in (")
                                    .append(inputDir).append(").").toString());
                       }
                   }
            } catch (java.lang.NullPointerException e){
                log.log(e, new StringBuffer(String.valueOf(this.getName())).append("::run").toString());
                // An existing directory that cannot be listed stops the watcher; a missing one
                // gets one attempt at mkdirs before it is listed again.
                if (this.inputFileDir.isDirectory()){
                    log.debug(new StringBuffer(String.valueOf(this.getName()))
                            .append(" cannot continue.").toString());
                    this.go = false;
                    continue;
                }
                log.debug(new StringBuffer(this.inputFileDir.getAbsolutePath())
                        .append(" does not exist. Attempting to create.").toString());
                this.inputFileDir.mkdirs();
                if (!this.inputFileDir.isDirectory()){
                    log.debug(new StringBuffer(String.valueOf(this.getName()))
                            .append(" inputFile: ")
                            .append(this.inputFileDir).append(" is not valid. Cannot Continue").toString());
                    this.go = false;
                    continue;
                }
                // it is valid now, so list its files again.
               list = this.inputFileDir.list();
           }

           // go is checked per entry, so shutDown stops the scan between files rather than after
           // the whole listing.
           for (int i = 0; i < list.length; i++) {
               processing = true;
               if (!go) {
                   processing = false;
                   break;
               }
               leftToProcess = list.length - i;
               inputFile = new File(inputFileDir, list[i]);
               processFile = new File(processFileDir, list[i]);
               fileName = inputFile.getName();

               // Names without the extension, including subdirectories, are skipped and stay in
               // the input directory.
               if (fileName.endsWith(inputFileExtension)) {
                   // If we can move the file to the process dir, do so then inform the pt of the job.
                   // A file of that name already there is not replaced, as renameTo would on some
                   // systems.
                   if (!processFile.exists() && inputFile.renameTo(processFile)) {
                       // Only a file that has been moved is handed on, so jobs are always read
                       // from the process directory.
                       pt.process(processFile);
                   } else {
                       // A name already present in the process directory leaves the input file in
                       // place; it is tried again on each later pass until that name is gone.
                       if (processFile.exists()){
                           if (Core.trace.isOn(TraceFlag.DEBUG)) {
                               log.debug(new StringBuffer(String.valueOf(this.getName()))
                                        .append(": File ")
                                       .append(processFile.getAbsolutePath())
                                       .append(" already exists, cannot process ")
                                       .append(inputFile.getName())
                                       .toString());
                           }
                       } else if (!processFileDir.isDirectory()){
                            if (Core.trace.isOn(TraceFlag.DEBUG)) {
                                log.debug(new StringBuffer(processFileDir.getAbsolutePath())
                                        .append(" does not exist. Attempting to create.").toString());
                            }
                           // A vanished process directory is recreated and the same entry retried;
                           // if recreation fails, go is cleared.
                           processFileDir.mkdirs();
                           if (!processFileDir.isDirectory()){
                                if (Core.trace.isOn(TraceFlag.DEBUG)) {
                                    log.debug(new StringBuffer(String.valueOf(this.getName()))
                                            .append(" processFile: ")
                                            .append(processFileDir)
                                            .append(" is not valid. Cannot Continue").toString());
                                }
                               // The loop sees go cleared at the next entry and stops.
                               this.go = false;
                           } else {
                               // Steps back so the loop's i++ revisits this entry now that the
                               // process directory exists.
                               i--;
                           }
                       } else {
                            // The rename failed for another reason; the file stays in the input
                            // directory for the next pass.
                            if (Core.trace.isOn(TraceFlag.DEBUG)) {
                                log.debug(new StringBuffer(String.valueOf(this.getName()))
                                         .append(" Copy of ")
                                        .append(inputFile.getAbsolutePath())
                                        .append(" to ")
                                        .append(processFile.getAbsolutePath())
                                        .append(" failed!")
                                        .toString());
                            }
                       }
                   }
               }

               processing = false;
           }

           try
           {
               // An interrupt only cuts the sleep short; the loop then checks go and scans again.
               Thread.sleep(sleepPeriod);
           } catch (InterruptedException e) {}
        } catch  (java.lang.NullPointerException npe){
            // Both catches clear go, so one uncaught failure ends the watcher thread and nothing
            // here starts it again.
            log.log(npe, new StringBuffer(String.valueOf(this.getName())).append("::run").toString());
            log.debug(new StringBuffer(String.valueOf(this.getName())).append(" is ending").toString());
            this.go = false;
        } catch (Exception ex){
            log.log(ex, new StringBuffer(String.valueOf(this.getName())).append("::run").toString());
            log.debug(new StringBuffer(String.valueOf(this.getName())).append(" is ending").toString());
            this.go = false;

        }
       }
   }

    /**
     * Method getDesc
     *
     *
     * @return String
     *
     */
    public String getDesc() {
        return this.desc;
    }

    /**
     * Method activeRequests
     *
     *
     * @return int
     *
     */
    public int activeRequests() {
        // Delegates to the JobServer, as do the other statistics and trace methods below.
        return this.server.activeRequests();
    }

    /**
     * Method totalRequests
     *
     *
     * @return int
     *
     */
    public int totalRequests() {
        return this.server.totalRequests();
    }

    /**
     * Method bytesReceived
     *
     *
     * @return long
     *
     */
    public long bytesReceived() {
        return this.server.bytesReceived();
    }

    /**
     * Method bytesSent
     *
     *
     * @return long
     *
     */
    public long bytesSent() {
        return this.server.bytesSent();
    }
    /**
     * Method setTrace
     *
     */
    public void setTrace(TraceFlag newTrace) {
        this.server.setTrace(newTrace);
    }

    /**
     * Method getTrace
     *
     * @return TraceFlag
     *
     */
    public TraceFlag getTrace() {
        return this.server.getTrace();
    }


    /**
     * Method shutDown
     *
     */
    public void shutDown() {
        // Clearing go stops the scan at the next entry or pass; the wait below covers a file being
        // moved at that moment.
        this.go = false;

        // Polls every half second; leftToProcess shows the count from the last entry the loop
        // reached.
        while(processing){
            log.debug(new StringBuffer("There are ")
                    .append(leftToProcess)
                    .append(" jobs to process in ")
                    .append(this.getName()).toString());
            try {
                Thread.sleep(500);  // wait for a half-second
            } catch (InterruptedException ie) {
                // ignored
            }
        }

        // The helper's shutdown waits until no pooled worker is in use, so the JobServer is shut
        // down only after running jobs end.
        this.pt.shutdown();
        this.pt = null;

        this.server.shutDown();
        this.server = null;

        this.inputFileDir = null;
        this.outputFileDir = null;
        this.processFileDir = null;

        // Clearing the instance lets a later init publish a new watcher.
        DirectoryWatcher.instance = null;
    }
}
