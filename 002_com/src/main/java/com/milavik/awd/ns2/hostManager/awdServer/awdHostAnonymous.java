/*
 * Host variant whose newConnection always builds an AnonymousConnection, bypassing awdHost's init
 * check and alias-user lookup.
 */
package com.milavik.awd.ns2.hostManager.awdServer;

import com.milavik.awd.ns2.hostManager.CommInitException;
import com.milavik.awd.ns2.hostManager.iConnection;

public class awdHostAnonymous extends awdHost {
    public awdHostAnonymous(){
        super();
    }
    public iConnection newConnection(String userID) throws CommInitException {
        iConnection connection = new AnonymousConnection(userID, this);
        return connection;
    }
}
