package com.milavik.awd.ns2.jobManager.ke;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.ViewHelpers;
import com.milavik.awd.ns2.hostManager.iConnection;
import com.milavik.awd.ns2.jobManager.de.deJobManager;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.iFunction;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class keLoadDB
    implements iFunction
{
  public static final awdMessageFormat INVLDJOBMGR = new awdMessageFormat("INVLDJOBMGR",
      "A job manager other than keJobManager has been loaded, {0}.");
  public static final awdMessageFormat JOBLOADFAILED = new awdMessageFormat("JOBLOADFAILED",
      "An error occured adding job : {0}, on View {1}.");
  public static final awdMessageFormat JOBLISTFAILED = new awdMessageFormat("JOBLISTFAILED",
      "An error occured downloading the list of existing jobs.");
  public static final awdMessageFormat TASKLOADFAILED = new awdMessageFormat("TASKLOADFAILED",
      "An error occured adding task: {0}, on View {1}.");
  public static final awdMessageFormat TASKLISTFAILED = new awdMessageFormat("TASKLISTFAILED",
      "An error occured downloading the list of existing tasks, on View {0}.");

  // *****************************************************************************************************************
  // Variables
  private wbDataset data;
  private int nJobs = 0;
  private int nJobsGood = 0;
  private int nTasks = 0;
  private int nTasksGood = 0;
  private iConnection comm = null;
  private deJobManager mgr = null;
  private TraceFlag trace = new TraceFlag(); // saved trace flags
  @SuppressWarnings("unchecked")
  private HashMap taskList = new HashMap();
  @SuppressWarnings("unchecked")
  private HashMap jobList = new HashMap();

  // *********************************************************************************************************
  // Return the name of the function
  public java.lang.String getName()
  {
    return "keLoadDB";
  }

  // *****************************************************************************************
  // implement the iFunction interface
  // Notice that this only works after the job manager has been loaded.
  @SuppressWarnings("unchecked")
  public void init(wbDataset initData)
      throws awdError
  {
    data = initData;
    try
    {
      // The cast fails when the loaded job manager is not a deJobManager, which is reported as
      // INVLDJOBMGR.
      mgr = (deJobManager) Core.jobs;
    }
    catch (Exception e)
    {
      throw new awdError(INVLDJOBMGR, Core.jobs.getName());
    }
  }

  // *****************************************************************************************
  // New function implementation routines for the function.
  public void function()
      throws awdError
  {
    if (!Core.ready)
    {
      throw new awdError(Core.COREINIT, "Load Job Database");
    }

    comm = Core.comms.getConnection(mgr.hostName, mgr.hostUserID);
    // Trace flags from the init data are combined with the global Core trace.
    trace.set(data.getChildText("trace"));
    trace.or(Core.trace);

    // first load the list of existing tasks
    loadTaskList();
    // add the list of new tasks to the database
    addTasks();
    // then load the list of existing jobs
    loadJobList();
    // add the list of new jobs to the database
    addJobs();
    // update the job mgr task info
    try
    {
      // Reloads the job manager after adding so it sees the new jobs; a failure here is logged and
      // does not stop the run.
      mgr.loadJobs();
    }
    catch (awdError e)
    {
      log.log(JOBLISTFAILED);
      log.log(e);
    }
    if (trace.isOn(TraceFlag.DEBUG))
    {
      log.debug((new StringBuffer("KE Database loaded ")).append(nJobsGood).append(" jobs out of ").append(nJobs)
          .toString());
      log.debug((new StringBuffer("KE Database loaded ")).append(nTasksGood).append(" tasks out of ").append(nTasks)
          .toString());
    }
    // The manager is cleared after a run, so function can only run again after init.
    mgr = null;
    comm = null;
  }

  @SuppressWarnings("unchecked")
  public void loadJobList()
  {
    // update the job mgr task info
    try
    {
      // The job list is read from the manager after refreshing it; if the refresh fails, the
      // previously loaded list is used.
      mgr.loadJobs();
    }
    catch (awdError e)
    {
      log.log(JOBLISTFAILED);
      log.log(e);
    }
    ArrayList jobs = mgr.listJobs();
    HashMap newJobs = new HashMap();
    Iterator i = jobs.iterator();
    while (i.hasNext())
    {
      newJobs.put((String) i.next(), "JOB");
    }
    jobList = newJobs;
  }

  // creates any jobs in the addJob datasets that are not already in the database
  @SuppressWarnings("unchecked")
  public void addJobs()
  {
    ArrayList list = data.childrenByName("addJob", null, false);
    Iterator iter = list.iterator();
    wbDataset job;
    while (iter.hasNext())
    {
      // Every addJob entry is counted, including ones skipped as already present or failed, so
      // nJobs minus nJobsGood is not the failure count alone.
      nJobs++;
      wbDataset t = (wbDataset) iter.next();
      String jobName = stdFields.keJobName.get(t);

      if (jobList.get(jobName) != null)
      {
        if (trace.isOn(TraceFlag.DEBUG))
        {
          log.debug((new StringBuffer("Loading KE : Job (")).append(jobName).append(") already exists in the database")
              .toString());
        }
        continue;
      }
      // at this point the Job IS NOT found and needs to be added

      if (trace.isOn(TraceFlag.DEBUG))
      {
        log.debug((new StringBuffer("Adding job (")).append(jobName).append(") to the database.").toString());
      }
      // add the job
      try
      {
        // addJob returns true on failure, and the job is then skipped without being counted as
        // good.
        if (addJob(t))
        {
          // there was an error
          continue;
        }
      }
      catch (awdError e)
      {
        log.log(JOBLISTFAILED, stdFields.keJobName.get(t));
        log.log(e);
        continue;
      }

      // update the job
      stdFields.ContinueFlag.set(t, "N");
      stdFields.keUpdateType.set(t, "A");
      job = t;
      processJob(job);
      try
      {
        ViewHelpers.sendView("ViewDTMV0040", comm, job, job, "keLoadDB::loadDB", trace);
      }
      catch (awdError e)
      {
        log.log(JOBLOADFAILED, stdFields.keJobName.get(t), "DTMV0040");
        log.log(e);
        continue;
      }
      nJobsGood++;
    }
  }

  // creates any tasks in the addTask datasets that are not already in the database
  @SuppressWarnings("unchecked")
  private void addTasks()
      throws awdError
  {
    ArrayList list = data.childrenByName("addTask", null, false);
    Iterator iter = list.iterator();
    wbDataset task;
    while (iter.hasNext())
    {
      nTasks++;
      task = (wbDataset) iter.next();
      String taskName = stdFields.keTaskName.get(task);

      // A task already present is skipped, so rerunning the load does not create it again.
      if (taskList.get(taskName) != null)
      {
        if (trace.isOn(TraceFlag.DEBUG))
        {
          log.debug((new StringBuffer("Loading KE : Task (")).append(taskName).append(") already exists in the database.")
              .toString());
        }
        // at this point the task is found, and continue
        continue;
      }
      // at this point the task IS NOT found, add the task
      // add items for create
      stdFields.CountryCode.set(task, "001");
      stdFields.keUpdateType.set(task, "A");
      stdFields.keTaskTemplate.set(task, "DLL");
      stdFields.keModuleName.set(task, "S");

      if (trace.isOn(TraceFlag.DEBUG))
      {
        log.debug((new StringBuffer("Adding task (")).append(taskName).append(") to the database.").toString());
      }

      // create the task
      try
      {
        ViewHelpers.sendView("ViewDTMV0002", comm, task, task, "keLoadDB::loadDB", trace);
      }
      catch (awdError e)
      {
        log.log(TASKLOADFAILED, stdFields.keTaskName.get(task), "DTMV0002");
        log.log(e);
        continue;
      }
      try
      {
        ViewHelpers.sendView("ViewDTMV0005", comm, task, task, "keLoadDB::loadDB", trace);
      }
      catch (awdError e)
      {
        log.log(TASKLOADFAILED, stdFields.keTaskName.get(task), "DTMV0005");
        log.log(e);
        continue;
      }
      try
      {
        ViewHelpers.sendView("ViewDTMV0006", comm, task, task, "keLoadDB::loadDB", trace);
      }
      catch (awdError e)
      {
        log.log(TASKLOADFAILED, stdFields.keTaskName.get(task), "DTMV0006");
        log.log(e);
        continue;
      }
      nTasksGood++;
    }
  }

  // returns true if no job is successfully added
  // returns false if the job is successfully added.
  private boolean addJob(wbDataset job)
      throws awdError
  {
    // first creation step create the job
    stdFields.CountryCode.set(job, "001");
    // The job is created first, then the second view runs on the same dataset; either failure
    // stops the add.
    stdFields.keUpdateType.set(job, "A");
    // attempt the add
    try
    {
      ViewHelpers.sendView("ViewDTMV0001", comm, job, job, "keLoadDB::loadDB", trace);
    }
    catch (awdError e)
    {
      log.log(JOBLOADFAILED, stdFields.keJobName.get(job), "DTMV0001");
      log.log(e);
      return true;
    }
    try
    {
      ViewHelpers.sendView("ViewDTMV0014", comm, job, job, "keLoadDB::loadDB", trace);
    }
    catch (awdError e)
    {
      log.log(JOBLOADFAILED, stdFields.keJobName.get(job), "DTMV0014");
      log.log(e);
      return true;
    }
    return false;
  }

  private void processJob(wbDataset job)
  {
    @SuppressWarnings("unchecked")
    ArrayList list = job.childrenByName("task", null, true);
    wbDataset task;
    Iterator iter = list.iterator();
    while (iter.hasNext())
    {
      task = (wbDataset) iter.next();
      // set the defaults for the updates
      stdFields.CountryCode.set(task, "001");
      stdFields.keExperienceLevel.set(task, "0");
      stdFields.keNextTaskType.set(task, "B");
      stdFields.keGoBackFlag.set(task, "D");
      stdFields.keSaveWhiteboard.set(task, "N");
      stdFields.keUpdateType.set(task, "A");
    }
  }

  // loadTaskList loads the list of existing task names, paging until the view reports completion.
  @SuppressWarnings("unchecked")
  private void loadTaskList()
  {
    try
    {
      String taskName = "";
      wbDataset dsView35;
      do
      {
        dsView35 = new wbDataset("view35");
        stdFields.keTaskName.set(dsView35, taskName);
        ViewHelpers.sendView("ViewDTMV0035", comm, dsView35, dsView35, "keLoadDB::loadTaskList", trace);
        // create a list of tasks and process each one
        ArrayList list = dsView35.childrenByName("task", null, true);
        int nItems = list.size();
        for (int i = 0; i < nItems; i++)
        {
          wbDataset task = (wbDataset) list.get(i);
          // put the list on to the task array list
          taskName = stdFields.keTaskName.get(task);
          // the contents do not matter all that matters is that the value is NOT null
          taskList.put(taskName, "TASK");
        }
      }
      while (!StringHelpers.isTrue(stdFields.ViewComplete.get(dsView35), true));
    }
    catch (awdError e)
    {
      // On failure the tasks read so far stay in taskList, so later tasks may be treated as
      // missing and added again.
      log.log(TASKLISTFAILED, "DTMV0035");
      log.log(e);
    }
  }

}
