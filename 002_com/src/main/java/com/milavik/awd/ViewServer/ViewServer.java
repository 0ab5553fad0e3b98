package com.milavik.awd.ViewServer;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.ViewHelpers;
import com.milavik.awd.ns2.hostManager.iConnection;
import com.milavik.awd.ns2.iServer;
import com.milavik.awd.util.RMIHelper;
import com.milavik.awd.util.SafeCount;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Remote view server: binds itself under a service name at init and answers view requests as XML
 * or as datasets.
 */
public class ViewServer extends UnicastRemoteObject implements iServer, iViewServer {

    //----------------------------------------------------------------------------------------------
    // static fields
    //----------------------------------------------------------------------------------------------
    /** Parameter attribute, the name of the view */
    public final static String attrViewName = "view";
    /** Parameter attribute, the trace flag */
    public final static String attrTrace = "trace";
    /** Server type */
    public final static String myName = "ViewServer";
    /** Critical error string */
    public final static String badError = ("<?xml version=\"1.0\" ?>" +  
                "<AWD>" +
                   "<errors>" + 
                     "<error>" +
                       "<errCode>SYSERR</errCode>" +
                       "<errText>An internal system error has occured.</errText>" +
                       "<errTask>ViewServer::sendView</errTask>" +
                     "</error>" +
                   "</errors>" +
                "</AWD>");
    //----------------------------------------------------------------------------------------------
    // fields
    //----------------------------------------------------------------------------------------------
    /** Server's assigned name */
    private String serviceName;
    /** server's full name */
    private String name;
    /** server's description */
    private String desc;
    /** server's tally of total views sent */
    private SafeCount totalViews = new SafeCount();
    /** server's tally of views currently in progress */
    private SafeCount currentViews = new SafeCount();
    /** the trace flag*/
    private TraceFlag serverTrace = new TraceFlag();
    //----------------------------------------------------------------------------------------------
    // constructors
    //----------------------------------------------------------------------------------------------
    /** Constructor */
    public ViewServer() throws RemoteException {
        super();
    }

    // iViewServer
    /** XML Methods */
    public String sendView(String iXML) throws RemoteException {
        // Starts with the fixed error document, so a parse or conversion failure still returns
        // well-formed XML to the caller.
        String result = badError;

        try {
            wbDataset inputData = Core.xmlParser.parseString(iXML);
            wbDataset retData = sendView(inputData);
            result = retData.xmlDoc(true);
        } 
        catch (Exception e) {
            // The request XML is written to the log with the exception.
            log.log(e, new StringBuffer("ViewServer::sendView(").append(iXML).append(")").toString());
        }
        return result;
    }
    //----------------------------------------------------------------------------------------------
    // iViewServer
    //----------------------------------------------------------------------------------------------
    /** Sends a view
     * @param inputData Parameter list
     * <DL>
     * <DT>view <i>optional</i> name of view to send</DT>
     * <DT>hostName name of the host</DT>
     * <DT>userID the user id</DT>
     * <DT>trace <i>optional</i> Flags to change trace level</DT>
     * </DL>
     * @return
     * <DL>
     * <DT> data <i>optional</i> where view content resides</DT>
     * <DT> errors</DT>
     * </DL>
     * @throws RemoteException in case of an RMI error
     * @see iConnection
     */
    public wbDataset sendView(wbDataset inputData) throws RemoteException {

        // Both counters go up before any work; currentViews is decremented only at the end, so an
        // exception escaping before the try block leaves it one higher than the real count of
        // active views.
        totalViews.increment();
        currentViews.increment();
        wbDataset retData = new wbDataset();

        String viewName = inputData.getAttribute(attrViewName);
        String traceAttr = inputData.getAttribute(attrTrace);

        String hostName = stdFields.HostName.get(inputData);
        String userID = stdFields.UserID.get(inputData);

        // Per-request trace is the request's own flags combined with the server and core flags, so
        // any one of them can turn tracing on.
        TraceFlag trace = new TraceFlag();
        trace.set(traceAttr);
        trace.or(serverTrace, Core.trace);

        try {
            iConnection comm = Core.comms.getConnection(hostName, userID);
            ViewHelpers.sendView(viewName, comm, inputData, retData, serviceName, trace);
        }
        catch (awdError err) {
            // Expected errors are logged only when trace bit 1 is on; they always go back to the
            // caller in the dataset.
            if(trace.isOn(TraceFlag.Application))
                log.log(err, "ViewServer::sendView( inputData");
            retData.addError(err, serviceName);
        }
        catch (Exception e) {
            log.log(e, serviceName);
            // Unexpected exceptions are always logged and replaced by a generic internal error
            // with code 126.
            retData.addError(awdError.internalError(126), serviceName);
        }

        currentViews.decrement();
        return retData;
    }
    //----------------------------------------------------------------------------------------------
    // iServer
    //----------------------------------------------------------------------------------------------
    /**
     * Initialization
     */
    public void init(wbDataset parameters) throws awdError  {
        try {
            serviceName = parameters.getChildText("serviceName");
            // A missing or empty serviceName falls back to "ViewServer".
            if(serviceName == null || serviceName.length()== 0)
                serviceName = myName;
            name = parameters.getChildText("name");
            desc = parameters.getChildText("desc");
            // The bound name returned replaces serviceName; shutDown unbinds by that value.
            serviceName = RMIHelper.formatURLAndBind(serviceName, this,0,desc,0);
            serverTrace.set(parameters.getChildText("trace"));
        }
        catch (Exception e) {
            throw new awdError(e, "ViewServer::init");
        }
    }
    public void shutDown() {
        try {
            RMIHelper.unBind(serviceName);
        }
        catch (Exception e) {
            // Unbind failures are ignored so shutdown never throws.
            return;
        }
    }
    /** Retrieve name */
    public String getName() { return name; }
    /** Retrieve description */
    public String getDesc() { return desc; }
    /** Retrieve number of active requests */
    public int activeRequests() { return currentViews.getCount(); }
    /** Total number of requests via this server */
    public int totalRequests() { return totalViews.getCount();}
    /** Number of bytes received; not tracked, always 0 */
    public long bytesReceived() {
        return 0;
    }
    /** Number of bytes sent; not tracked, always 0 */
    public long bytesSent() {
        return 0;
    }

    /**
     * Set the trace flag
     @param newTrace New trace flag
    */
    public void setTrace(TraceFlag newTrace) {
       // Copies only the base flags; later changes to newTrace do not reach the server.
       serverTrace.base = newTrace.base;
    }
    /**
     Get the trace flag
   @return server trace flag
    **/
    public TraceFlag getTrace() {
       // Returns a copy, so callers cannot change the server trace through it.
       return new TraceFlag(serverTrace.base);
    }


}
