/*
 * Base for beans that call the job server over RMI: createNetServerObj records the service name
 * and binds server by Naming lookup, logging through errlog, which a subclass must set first. If
 * the lookup fails, the exception is only logged and server keeps its previous value.
 */
package com.milavik.awd.ejb;

import com.milavik.awd.JobServer.RMI.iJobServerRMIwb;

import java.rmi.Naming;

/**
 * Utility function, creates netserver RMI object
 */
class AWDNetServerData {
    protected ErrorLog  errlog;
    protected String    serviceName;
    protected iJobServerRMIwb server            = null;

    public AWDNetServerData(){
        return;
    }

    protected void createNetServerObj(String servicename) {
        try {
            serviceName = servicename;
            server =  (iJobServerRMIwb)Naming.lookup(servicename);
            errlog.debug("Create RMI object for Job Server");
        }
        catch(Exception ex) {
            errlog.log(ex);
        }
    }
}
