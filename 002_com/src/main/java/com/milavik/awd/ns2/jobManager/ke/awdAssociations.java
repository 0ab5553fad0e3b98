package com.milavik.awd.ns2.jobManager.ke;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.ViewHelpers;
import com.milavik.awd.ns2.hostManager.iConnection;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.Collections;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

// A wrapper for a listing of all business area / work type / status / queue combinations
// on the ke database.  These mappings are cached per host and reloaded only when a reload is forced.
public class awdAssociations
{
  @SuppressWarnings("unchecked")
  private awdAssociations()
  {
  }

  @SuppressWarnings("unchecked")
  private awdAssociations(String hostName, String userID, TraceFlag trace)
  {
    this.hostName = hostName;
    this.userID = userID;
    this.trace = trace;
  }

  // Retrieve the associations for a host.
  // This routine will return an existing instance of the associations if one exists,
  // otherwise it will create a new one and put it in the list of host associations.
  // The forceReload flag is used for reloading the associations if desired.
  public static awdAssociations getHostAssociations(String hostName, String userID, boolean forceReload, TraceFlag trace)
      throws awdError
  {
    // A cached instance is reused even when a different userID or trace is passed; only
    // forceReload replaces it.
    awdAssociations assoc = (awdAssociations) hostAssociations.get(hostName);
    if (assoc == null || forceReload)
    {
      // The new instance is fully loaded before being stored, so other callers keep seeing the
      // previous associations until the put replaces them.
      assoc = new awdAssociations(hostName, userID, trace);
      assoc.loadAWDAssociations();
      hostAssociations.put(hostName, assoc);
    }
    return assoc;
  }

  // The Job portion of an association
  public String getJobName(String businessArea, String WorkType, String Queue, String Status)
  {
    awdAssociation assoc = getAssociation(businessArea, WorkType, Queue, Status);
    if (assoc != null)
    {
      return assoc.getJobName();
    }
    return null;
  }

  // The startTask portion of an association
  public String getStartTask(String businessArea, String WorkType, String Queue, String Status)
  {
    awdAssociation assoc = getAssociation(businessArea, WorkType, Queue, Status);
    if (assoc != null)
    {
      return assoc.getStartTaskName();
    }
    return null;
  }

  // Retrieve the relevant association for the passed items.
  // Business area and work type are required.
  protected awdAssociation getAssociation(String businessArea, String WorkType, String Queue, String Status)
  {
    // ensure there is an association table
    if (associations == null || associations.size() == 0)
    {
      return null;
    }

    // Business area and work type are part of every key, so without them no lookup can match.
    if (StringHelpers.isBlank(businessArea) || StringHelpers.isBlank(WorkType))
    {
      return null;
    }
    String name = null;
    Object obj = null;
    if (StringHelpers.isBlank(Queue))
    // checking without a queue
    {
      name = buildName(businessArea, WorkType, "*", Status);
      obj = associations.get(name);
    }
    else
    // checking with a queue
    {
      // With a queue but no status only the exact queue with a wildcard status is tried.
      if (StringHelpers.isBlank(Status))
      // checking without a status
      {
        name = buildName(businessArea, WorkType, Queue, "*");
        obj = associations.get(name);
      }
      else
      // checking with all val
      {
        // ************** exact check, the queue with the status
        name = buildName(businessArea, WorkType, Queue, Status);
        obj = associations.get(name);
        if (obj != null)
        {
          return (awdAssociation) obj;
        }
        // ************** first check, wildcard queue with the status
        name = buildName(businessArea, WorkType, "*", Status);
        obj = associations.get(name);
        if (obj != null)
        {
          return (awdAssociation) obj;
        }
        // ************** second check, the queue with a wildcard status
        name = buildName(businessArea, WorkType, Queue, "*");
        obj = associations.get(name);
        if (obj != null)
        {
          return (awdAssociation) obj;
        }
        // ************** third check, wildcard queue and no status value
        name = buildName(businessArea, WorkType, "*", "");
        obj = associations.get(name);
        if (obj != null)
        {
          return (awdAssociation) obj;
        }
        // ************** fourth check, no queue value and wildcard status
        name = buildName(businessArea, WorkType, "", "*");
        obj = associations.get(name);
      }
    }
    // Null when no key matched.
    return (awdAssociation) obj;
  }

  private String buildName(String businessArea, String WorkType, String Queue, String Status)
  {
    StringBuffer name = new StringBuffer();
    name.append(businessArea);
    name.append("/");
    name.append(WorkType);
    name.append("/");
    name.append(Queue);
    name.append("/");
    name.append(Status);
    name.append("/");
    return name.toString();
  }

  // Pages through the association view until it reports completion
  public wbDataset loadAWDAssociations(iConnection comm, TraceFlag trace) throws awdError
  {
    wbDataset input = new wbDataset();
    String ba = "";
    String wt = "";
    String status = "";
    String queue = "";
    String jobName = "";
    String startTask = "";
    wbDataset output = new wbDataset("awdAssociations");

    try
    {
      stdFields.keSearchType.set(input, "L");
      stdFields.CountryCode.set(input, "001");
      // Each pass sends the same input with continuation fields set from the last row of the
      // previous page, so the view resumes after it.
      while (true)
      {
        ViewHelpers.sendView("ViewDTMV0021", comm, input, output, "keJobLoader::loadAWDAssociations", trace);
        ListIterator i = output.iterateDatasets();
        while (i.hasNext())
        {
          wbDataset assoc = (wbDataset) i.next();
          ba = stdFields.BusinessArea.get(assoc);
          wt = stdFields.WorkType.get(assoc);
          status = stdFields.Status.get(assoc);
          queue = stdFields.Queue.get(assoc);
          jobName = stdFields.keJobName2.get(assoc);
          startTask = stdFields.keTaskName.get(assoc);
        }
        // Only the fields of the last row read survive the inner loop, and those are the
        // continuation point.
        if (StringHelpers.isTrue(stdFields.ViewComplete.get(output)))
        {
          // The output dataset is reused across pages and returned once the view reports
          // completion.
          return output;
        }
        // continue the search after the last association received
        stdFields.keContinueBA.set(input, ba);
        stdFields.keContinueWT.set(input, wt);
        stdFields.keContinueStatus.set(input, status);
        stdFields.keContinueQueue.set(input, queue);
        stdFields.keContinueJob.set(input, jobName);
        stdFields.keContinueTask.set(input, startTask);
      }
    }
    catch (Exception e)
    {
      // Any failure is logged and thrown, so no partial table is cached.
      log.log(e, "loading AWD associations");
      throw e instanceof awdError ? (awdError) e : new awdError(e, "loading AWD associations");
    }
  }

  protected void loadAWDAssociations() throws awdError
  {
    @SuppressWarnings("unchecked")
    iConnection comm = Core.comms.getConnection(hostName, userID);

    @SuppressWarnings("unchecked")
    Map newAssociations = new HashMap();

    wbDataset output = loadAWDAssociations(comm, trace);
    ListIterator i = output.iterateDatasets();
    while (i.hasNext())
    {
      wbDataset assoc = (wbDataset) i.next();
      String ba = stdFields.BusinessArea.get(assoc);
      String wt = stdFields.WorkType.get(assoc);
      String status = stdFields.Status.get(assoc);
      String queue = stdFields.Queue.get(assoc);
      String jobName = stdFields.keJobName2.get(assoc);
      String startTask = stdFields.keTaskName.get(assoc);
      awdAssociation association = new awdAssociation(jobName, startTask, ba, wt, queue, status);
      if (Core.initTrace.isOn(TraceFlag.DEBUG))
      {
        log.debug((new StringBuffer("Created Association : ")).append(association.toString()).toString());
      }
      // Duplicate keys overwrite each other, so the last row with a given key wins.
      newAssociations.put(association.getName(), association);
    }
    // The map is built fully first and then swapped in with one assignment, so lookups never see a
    // half-built table.
    associations = newAssociations;
  }

  // ************************************************************************************
  // Class to hold an individual association
  protected class awdAssociation
  {
    protected awdAssociation(String jobName, String startTask, String businessArea, String workType, String queue,
        String status)
    {
      this.jobName = jobName;
      this.ba = businessArea;
      this.wt = workType;
      // Blank queue and status are stored as "" so they form the empty key segment that lookups
      // use.
      if (StringHelpers.isBlank(status))
      {
        status = "";
      }
      this.status = status;
      if (StringHelpers.isBlank(queue))
      {
        queue = "";
      }
      this.queue = queue;
      if (startTask == null)
      {
        startTask = "";
      }
      this.startTask = startTask;
      // Uses the outer buildName, so the stored key has the same format as lookup keys.
      this.name = buildName(ba, wt, queue, status);
    }

    protected String getName()
    {
      return name;
    }

    protected String getJobName()
    {
      return jobName;
    }

    protected String getStartTaskName()
    {
      return startTask;
    }

    public String toString()
    {
      StringBuffer buf = new StringBuffer();
      buf.append("Association Host : ");
      buf.append(hostName);
      buf.append("Association Name : ");
      buf.append(name);
      buf.append(" = ");
      buf.append(jobName);
      buf.append("/");
      buf.append(startTask);
      return buf.toString();
    }

    private String name;
    private String jobName;
    private String startTask;
    private String ba;
    private String wt;
    private String status;
    private String queue;
  }

  // *****************************************************
  // the association map contains key = "{businessArea}/{workType}/{queue}/{status}/" value = awdAssociation
  // values can be a wild card character (*).
  private Map associations;
  private static HashMap hostAssociationMap = new HashMap(2);
  /**
   * Shared across instances and threads, keyed by host name; the wrapper synchronizes single get
   * and put calls only.
   */
  private static Map hostAssociations = Collections.synchronizedMap(hostAssociationMap);
  private String hostName;
  private String userID;
  private TraceFlag trace;

}
