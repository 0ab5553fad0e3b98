/*
 * Lifecycle contract for a message processor group: start, status checks, stop, and JobServer
 * assignment.
 */
package com.milavik.awd.JobServer.JMS;

import com.milavik.awd.JobServer.JobServer;

public interface IMessageProcessorGroup {

    public void start() throws MessagingException;
    
    public void checkStatus() throws MessagingException;
    
    public void stop() throws MessagingException;
    
    public void setJobServer(JobServer job);
}
