/*
 * Thin Java front for a native event-reporting library: the static initializer tries to load it
 * once for the class, and successfullyLoaded gates every public method, so without the library
 * construction, newRequest, newResponse and finalize do nothing. Each instance gets an ID from the
 * native initialize call and passes it to every later native call, together with the debugging
 * flag, which is fixed at construction from the DEBUG trace flag.
 */
package com.milavik.awd.events;

import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.log;

public class eventManager {

    private static final String libraryName = "eventManager";
    private int instanceID 	= 0;
    private boolean debugging = false;
    private static boolean successfullyLoaded = false;

    static {
        // successfullyLoaded is set only after loadLibrary returns, so a link error or other
        // exception leaves it false and no native method is ever called.
        try {
    		if (Core.trace.isOn(TraceFlag.DEBUG)) log.debug("Loading Native Event Manager Library, '" + libraryName + "'...");
            System.loadLibrary(libraryName);
            successfullyLoaded = true;
			if (Core.trace.isOn(TraceFlag.DEBUG)) log.debug("Loaded Native Event Manager Library, '" + libraryName + "'");
		}
        catch (UnsatisfiedLinkError ule) {
            log.debug("UnsatisfiedLinkError Error While Loading Native Event Manager Library, '" + libraryName + "'.  Assuming Event Management is not desired.");
			if (Core.trace.isOn(TraceFlag.DEBUG)) log.log(ule, libraryName);
        }
        catch (Exception e) {
            log.debug("General Error While Loading Native Event Manager Library, '" + libraryName + "'.  Assuming Event Management is not desired.");
			if (Core.trace.isOn(TraceFlag.DEBUG)) log.log(e, libraryName);
		}
    }

    public eventManager(String serverName) {
		if (!successfullyLoaded) return;
		if (Core.trace.isOn(TraceFlag.DEBUG)) {
			debugging = true;
			log.debug("Initializing Event Manager Library with Server Name = '" + serverName + "'...");
		}
		// When the library is missing, instanceID stays 0, and the later methods return before
		// they use it.
		instanceID 	= initialize(serverName, debugging);
		if (debugging) log.debug("Event Manager Library with Server Name = '" + Core.serverName + "' initialized.  Instance ID is '" + instanceID + "'");
	}

	/**
	 * The no-argument constructor is private, so instances come only from the server-name
	 * constructor.
	 */
	private eventManager() {
	}

    /**
     * Ends the native instance when the garbage collector finalizes this object, using the
     * instanceID and debugging flag set at construction.
     */
    public void finalize() {
		if (!successfullyLoaded) return;
		if (debugging) log.debug("Terminating Event Manager Library...");
        terminate(instanceID, debugging);
		if (debugging) log.debug("Event Manager Library Terminated.");
    }

	public void newRequest(int byteCount) {
		if (!successfullyLoaded) return;
		if (debugging) log.debug("Logging 'New Request' Event for " + instanceID + " with Event Manager Library, request byte count = " + byteCount + "...");
		request(instanceID, byteCount, debugging);
	}

	public void newResponse(int byteCount, int jobExecutionMillis) {
		if (!successfullyLoaded) return;
		if (debugging) log.debug("Logging 'New Response' Event for " + instanceID + " with Event Manager Library, response byte count = " + byteCount + ", response time (milliseconds) = " + jobExecutionMillis + "...");
		response(instanceID, byteCount, jobExecutionMillis, debugging);
	}

	// Private JNI method declarations - will be bound at runtime

	private native int initialize(String serverName, boolean debugEventManagerMethods);

	private native void terminate(int instanceID, boolean debugEventManagerMethods);

	private native void request(int instanceID, int byteCount, boolean debugEventManagerMethods);

	private native void response(int instanceID, int byteCount, int jobExecutionMillis, boolean debugEventManagerMethods);

}
