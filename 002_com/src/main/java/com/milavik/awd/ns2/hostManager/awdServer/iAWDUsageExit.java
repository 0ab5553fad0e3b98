package com.milavik.awd.ns2.hostManager.awdServer;

/**
 *  Exit called by the usage monitor for a configured request type.
 */

public interface iAWDUsageExit {

    /**
     * <pre>
     * Method to be executed within awdUsageEventManager for each
     * usage record taken from the queue.
     *
     * @param o the usage record
     * @return String the information stored with the record
     * </pre>
     */
    public String execute(awdUsageObject o);

}
