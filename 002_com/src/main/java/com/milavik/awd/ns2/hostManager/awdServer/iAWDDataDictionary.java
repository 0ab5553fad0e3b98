/*
 * Declares a single call that takes a connection and a trace flag and returns a wbDataset or
 * throws awdError.
 */
package com.milavik.awd.ns2.hostManager.awdServer;

import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.hostManager.iConnection;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.whiteboard.wbDataset;

public interface iAWDDataDictionary {

    wbDataset get(iConnection myConn, TraceFlag trace) throws awdError;
    
}
