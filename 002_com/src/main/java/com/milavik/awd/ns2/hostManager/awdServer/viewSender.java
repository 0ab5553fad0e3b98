/*
 * Sends a view request over the connection that Core.comms holds for the host and user. Before
 * sending, the user ID replaces a placeholder in the request text. ViewHelpers.sendView performs
 * the exchange, the view's checkResponse validates the reply, and the reply's bytes are stored in
 * the response object.
 */
package com.milavik.awd.ns2.hostManager.awdServer;

import com.milavik.awd.ns2.Core;
import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.ns2.ViewHelpers;
import com.milavik.awd.ns2.hostManager.Request;
import com.milavik.awd.ns2.hostManager.iConnection;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.log;
import com.milavik.awd.view.View;

public class viewSender {

    public static final awdMessageFormat NOCONN = new awdMessageFormat("NOCONN","Couldn't retrieve connection to host '{0}' for user '{1}'");

    /** Sends a view request to the host and puts the
     * view return into the response object
     *
     * @param request Contains the view request.
     * @param response Will receive the view return.
     *
     */
    public void sendView(   String hostName,
                            String userID,
                            vsRequest request,
                            vsResponse response,
                            iVSEncoding encoding,
                            String requester,
                            TraceFlag trace ) throws awdError, Exception {

        Request req;
        iConnection myConn;
        myConn = Core.comms.getConnection(hostName, userID);
        // A missing connection for this host and user is logged and thrown as NOCONN rather than
        // passed on as null.
        if (myConn == null){
            awdError err = new awdError(NOCONN,hostName,userID);
            log.log(err);
            throw err;
        }
        String requestBuffer = new String(request.getRequest());
        // Only the first occurrence of the eight-character marker is replaced, and only when it
        // does not start at index 0. It is replaced by pad(userID, 8), and substring(idx + 8)
        // drops the marker itself.
        int idx = requestBuffer.indexOf("XXXXXXXX");
        if ( idx > 0 ){
            StringBuffer buf = new StringBuffer();
            buf.append( requestBuffer.substring( 0, idx ) );
            buf.append( StringHelpers.pad( userID, 8 ) );
            buf.append( requestBuffer.substring( idx + 8 ) );
            requestBuffer = buf.toString();
        }
        String viewName = request.getViewName();
        View view;

        req = ViewHelpers.sendView(viewName, requestBuffer, encoding,myConn, requester,trace);

        // The view object is found by prefixing "View" to the request's view name. The reply is
        // cast to a String both here and below.
        view = View.getView("View" + viewName, true);
        view.checkResponse((String)req.viewResponse, trace);

        response.setResponse( ((String)req.viewResponse).getBytes());

    }

}
