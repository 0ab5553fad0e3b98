/*
 * Starts a background awdUsageEventManager on a new awdUsageQueue when constructed. addToQueue
 * then turns each request into an awdUsageObject on that queue for the manager to pick up.
 */
package com.milavik.awd.ns2.hostManager.awdServer;

import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.hostManager.Request;
import com.milavik.awd.util.log;

import java.util.Random;

/**
 *  Queues view requests for the usage monitor.
 */

public class awdUsage {

    private awdUsageQueue queue = null;
    private awdUsageEventManager eventMgr = null;
    /**
     * One random number per instance, passed as the id in every record this instance queues.
     */
    private int numID = (new Random()).nextInt();

    public awdUsage(awdHost host) {

        queue = new awdUsageQueue();
        eventMgr = new awdUsageEventManager(queue, host);
        eventMgr.start();
        log.debug( " AWD Usage Monitor started");
    }

    public void addToQueue(Request req) {
        String request = req.viewRequest.toString();

        if (req.trace.isOn(TraceFlag.DEBUG)) {
            log.debug("Request in awdUsage is : "+request);
        }

        // Characters 12 to 19 of the request text become the last field, so the request string
        // must be at least 20 characters long or substring throws.
        queue.add(new awdUsageObject(Core.serverName, numID, req.viewName, request.substring(12, 20)));
    }

    public int queueSize() {
        return queue.size();
    }

}
