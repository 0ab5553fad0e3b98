/*
 * Holds a remote job-server stub that is looked up through the RMI registry. Subclasses must set
 * errlog before calling createNetServerObj.
 */
package com.milavik.awd.ejb;

import com.milavik.awd.JobServer.RMI.iJobServerRMIwb;

import java.rmi.Naming;

class AWDNetServerData{
    protected iJobServerRMIwb server = null;
    protected String serviceName;
    protected ErrorLog errlog;
    
    public AWDNetServerData(){ }

    protected void createNetServerObj(String service){
        try{
            serviceName = service;
            // Naming.lookup takes an RMI URL. On failure the exception is only logged, and server
            // keeps its previous value.
            server = (iJobServerRMIwb) Naming.lookup(serviceName);
            errlog.debug("Create RMI object for Job Server");
        }catch(Exception e){
            errlog.log(e);
        }
    }
}
