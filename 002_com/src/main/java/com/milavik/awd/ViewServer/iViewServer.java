package com.milavik.awd.ViewServer;

import com.milavik.awd.util.whiteboard.wbDataset;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * This is the remote interface for the view server.
 */

public interface iViewServer extends Remote  {


    /** Sends view to client
     @param iXML XML document containing the view request.
     <pre>The XML should be:
     viewServer:
     &lt;?xml version='1.0' ?>
     &lt;viewServer trace='' serviceName='viewServer'>
       &lt;sendView view=''>
         &lt;hostName>...&lt;/hostName>
         &lt;userID>...&lt;/userID>
       &lt;/sendView>
     &lt;/viewServer>
     </pre>
     @return XML document containing errors, if any and view data
     <pre>The return XML is:
     viewServer:
     &lt;?xml version='1.0' ?>
     &lt;viewServerResponse>
       &lt;data>
         &lt;field number='8' name='WorkingUserID' display='Working User ID' value='...'/>
         &lt;field number='12' name='CompanyID' display='Company ID' value='...'/>
         ...
       &lt;/data>
       &lt;errors/>
     &lt;/viewServerResponse>
     </pre>
    XML receiveView: See Dataset::xmlDoc for complete specification.
     */
     public String sendView(String iXML) throws RemoteException;
     /** Sends view to client
     @param inData dataset containing the view request.
 <pre>The dataset should be:
     &lt;?xml version='1.0' ?>
     &lt;viewServer trace='' serviceName='viewServer'>
       &lt;sendView view=''>
         &lt;hostName>...&lt;/hostName>
         &lt;userID>...&lt;/userID>
       &lt;/sendView>
     &lt;/viewServer>
 </pre>
     @return Dataset containing errors, if any and view data.
 <pre>The return XML is:
     &lt;?xml version='1.0' ?>
     &lt;viewServerResponse>
       &lt;data>
         &lt;field number='8' name='WorkingUserID' display='Working User ID' value='...'/>
         &lt;field number='12' name='CompanyID' display='Company ID' value='...'/>
         ...
       &lt;/data>
       &lt;errors/>
     &lt;/viewServerResponse>
 </pre>
     XML receiveView: See Dataset::xmlDoc for complete specification.
     */
     public wbDataset sendView(wbDataset inData) throws RemoteException;

}//iViewServer
