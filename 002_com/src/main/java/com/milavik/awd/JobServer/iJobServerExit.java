package com.milavik.awd.JobServer;

import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.iLoadable;
import com.milavik.awd.util.whiteboard.wbDataset;

/**
 * A Job Server Exit is used to change a request and its response or add some custom functionality around a request. If you want to modify the request before an action
 * is performed on it add the exit to the requestExits property. If you want to modify the request after an action is performed on it add the exit to the responseExits
 * property. These properties are located in the server.props file. This class can be instantiated more than once and each exit can be given separate parms from the
 * parms property located in the server.props file.
 */
public interface iJobServerExit extends iLoadable {

    /**
     * The request exits in the server configuration call processRequest before the action runs,
     * and the response exits call processResponse after it. Each form takes either a parsed
     * dataset or a raw JobServerExitBuffer.
     */
    void processRequest(wbDataset request, TraceFlag trace) throws awdError;

    void processRequest(JobServerExitBuffer request, TraceFlag trace) throws awdError;

    void processResponse(wbDataset response, TraceFlag trace) throws awdError;

    void processResponse(JobServerExitBuffer response, TraceFlag trace) throws awdError;

}
