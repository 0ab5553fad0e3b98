package com.milavik.awd.ns2.jobManager.ke;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.awdHelpers;
import com.milavik.awd.ns2.hostManager.awdServer.awdHost;
import com.milavik.awd.ns2.hostManager.iConnection;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.util.ArrayList;

public abstract class awdTaskBase extends keTaskBase
{

  // ******************************************************************************************
  // Constants and other static initializations for awdTaskBase
  // If any constants need to be added (except for Message Formats) they should be placed in the derived class, not here.

  public static final String awdNode = "AWD";
  public static final String actionCreate = "create";
  public static final String actionRetrieve = "retrieve";
  public static final String actionRetrieveLOBData = "retrieveLOBData";
  public static final String actionUpdate = "update";
  public static final String actionRelate = "relate";
  public static final String actionUnlock = "unlock";
  public static final String actionLock = "lock";
  public static final String actionExpand = "expand";
  public static final String actionReview = "review";
  public static final String actionSuspend = "suspend";
  public static final String actionUnsuspend = "unsuspend";
  public static final String actionRetrieveSuspend = "retrieveSuspend";
  public static final String actionActivate = "activate";
  public static final String actionRetrieveImage = "retrieveImage";
  public static final String actionRetrieveDoc = "retrieveDoc";
  public static final String actionRetrieveCollection = "retrieveCollection";

  // ******************************************************************************************
  // Enable derived classes to easily access the most common variables.
  protected String hostName = null;
  protected awdHost host = null;
  protected String userID = null;
  protected iConnection connection = null;

  // ******************************************************************************************
  // Message formats
  public static final awdMessageFormat NOAWDNODE = new awdMessageFormat("NOAWDNODE", "An AWD node was not found.");
  public static final awdMessageFormat ONLYONEAWD = new awdMessageFormat("ONLYONEAWD",
      "Only a single AWD node can be processed, {0} nodes were found.");
  public static final awdMessageFormat NOPARENTNODE = new awdMessageFormat("NOPARENTNODE",
      "A parent node is required and could not be found.");
  public static final awdMessageFormat NOOBJECTKEY = new awdMessageFormat("NOKEY", "An object key is required.");
  public static final awdMessageFormat NONODESFLAGED = new awdMessageFormat("NONODESFLAGED",
      "No nodes had the attribute {0} set.");
  public static final awdMessageFormat HOSTUSER = new awdMessageFormat("HOSTUSER",
      "AWD task {0}, host {1} : user {2}.");

  // *****************************************
  // Key Engine interface methods

  // The execute method interface with the Key engine.  It locates the single AWD node in the data,
  // sets up the host, user and connection for the derived class and passes the AWD node (awdData) to awdExecute.
  // Any unexpected exception is logged and reported as an internal error.
  @SuppressWarnings("unchecked")
  public int execute(wbDataset data, TraceFlag trace) throws awdError
  {
    try
    {
      // Exactly one AWD node must be present anywhere in the data; zero or several are rejected
      // before any host work is done.
      ArrayList awdList = data.childrenByName(awdNode, null, true);
      if (awdList.size() == 0)
      {
        throw new awdError(NOAWDNODE);
      }
      if (awdList.size() > 1)
      {
        // The count is passed as the message argument and logged only when trace flag 1 is on.
        awdError err = new awdError(ONLYONEAWD, new Integer(awdList.size()));
        if (trace.isOn(TraceFlag.Application))
        {
          log.log(err);
        }
        throw err;
      }
      // there is only one awd object list, get it
      wbDataset awdData = (wbDataset) awdList.get(0);
      // retrieve common information for the derived classes
      hostName = stdFields.HostName.get(awdData);
      userID = stdFields.UserID.get(awdData);
      host = awdHelpers.getHost(hostName);
      connection = Core.comms.getConnection(hostName, userID);

      // A blank host or user is shown as "Default Host" or "anonymous" in the trace message only;
      // the blank values are still what gets used.
      if (trace.isOn(TraceFlag.TaskExecution))
      {
        log.log(HOSTUSER, new Object[]
        {
            getTaskName(), StringHelpers.isBlank(hostName) ? "Default Host" : hostName,
            StringHelpers.isBlank(userID) ? "anonymous" : userID
        });
      }
      // The fields are cleared only after a normal return; if awdExecute throws, they keep the
      // values of this run.
      int retCode = awdExecute(awdData, trace);
      // release the objects
      hostName = null;
      host = null;
      userID = null;
      connection = null;
      return retCode;
    }
    // propagate any awdError
    catch (awdError e)
    {
      throw e;
    }
    catch (Exception e)
    {
      log.log(e, "awdtaskBase::execute()");
      log.debug(StringHelpers.strStackTrace(e));
      // Every other exception is logged with its stack trace and replaced by internal error 122.
      throw awdError.internalError(122);
    }
  }

  // return the flag for success = KE_GOOD_RETURN_CODE and failure = KE_OTHER_RETURN_CODE
  protected abstract int awdExecute(wbDataset data, TraceFlag trace) throws awdError;

}
