package com.milavik.awd.ns2;

import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.iLoadable;

/**
 * The iServer interface exposes funtionality required by any server
 * component in the system to implement.
 */
 //TODO Determine whether should extend the iLoadable interface here or not, then
 //determine whether we even need this interface.
public interface iServer extends iLoadable
{
    //Error Messages
    public awdMessageFormat SHUTDOWN =
        new awdMessageFormat("SHUTDOWN", "Server {0} is shutting down, by request.");

    /**
     * Element names for a server's configuration entries.
     */
    public static final String tagServerName = "name";
    public static final String tagServerDesc = "desc";
    public static final String tagServerTrace = "trace";

    /** Sets the Trace configuration of the Server to the specified Trace configuration.
     * @param trace the new configuration for the Trace Object to govern logging output.
     * 
     */
    public void setTrace(TraceFlag trace);
    
    /** Gets the Trace configuration of the Server.
     * @return returns the current log TraceFlag value.
     */
    public TraceFlag getTrace();

    /**
     * shutDown - when called, shuts down the server.
     */
    public void shutDown();

    public String getDesc();

    /**
     * Counters for monitoring. Active requests are those in progress and total requests are all
     * those handled so far.
     */
    public int activeRequests();
    public int totalRequests();
    public long bytesReceived();
    public long bytesSent();
}
