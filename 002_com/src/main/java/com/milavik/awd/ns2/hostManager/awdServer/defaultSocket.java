/*
 * Gives its subclasses a synchronized in-use flag, claimed with get and released with free, plus
 * the parent connection stored by init. close does nothing here, and send must be supplied by a
 * subclass.
 */
package com.milavik.awd.ns2.hostManager.awdServer;

import com.milavik.awd.ns2.hostManager.CommInitException;
import com.milavik.awd.ns2.hostManager.Request;
import com.milavik.awd.ns2.hostManager.iSocket;
import com.milavik.awd.util.awdError;

import java.io.IOException;

/**
 * Used as the default behavior for a socket to the server.
 *
 */
abstract class defaultSocket implements iSocket {
    protected boolean inUse = false;
    protected awdConnection parent;
    public void init(awdConnection parent) throws CommInitException {
        this.parent = parent;
    }
    public synchronized boolean isFree(){
        return !inUse;
    }
    public synchronized void free(){
        inUse = false;
    }
    /**
     * The test and the set happen under one lock, so when two callers race for a free socket only
     * one of them gets true.
     */
    public synchronized boolean get(){
        if (inUse == true){
                return false;
        }
        inUse = true;
        return true;
    }
    public void close() throws IOException{}
    public abstract void send(Request request) throws awdError;
    public String getHostName(){
        return parent.getHostName();
    }

}
