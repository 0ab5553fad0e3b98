package com.milavik.awd.ns2;

import com.milavik.awd.dataDictionary.stdFields;
import com.milavik.awd.ns2.hostManager.Request;
import com.milavik.awd.ns2.hostManager.awdServer.awdConnection;
import com.milavik.awd.ns2.hostManager.awdServer.iVSEncoding;
import com.milavik.awd.ns2.hostManager.iConnection;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.log;
import com.milavik.awd.util.timestamp;
import com.milavik.awd.util.whiteboard.wbDataset;
import com.milavik.awd.view.View;
import com.milavik.awd.view.ViewError;

/**
 * <p>This object contains functionality required to build and transmit view messages
 * to the host.</p>
 *
 * <p>These methods help to send and receive views.</p>
 */

public class ViewHelpers
{
   public static final awdMessageFormat   SENDVIEW = new awdMessageFormat("SENDVIEW",
                                                          "Sending view {0}");
   protected static final awdMessageFormat   RECVVIEW = new awdMessageFormat("RECVVIEW",
                                                          "Received View {0}");
   protected static final awdMessageFormat   VIEWERROR = new awdMessageFormat("VIEWERROR",
                                                          "ViewError in {0}, Code: {1}, Message : {2}.");
   public static final awdMessageFormat   VIEWPERF = new awdMessageFormat("VIEWPERF",
                                                          "View: {0} Executed in {1} ms, total time was {2} ms, end time: {3} ({4}).");


   //builds the view request, sends it and parses the response into output
   public static void sendView(String viewName, iConnection connection, wbDataset input, wbDataset output,
                                     String requester, TraceFlag trace)  throws awdError
   {
      // Starts true so the finally removes a UserID that was only added here. A caller's own
      // UserID is overwritten but left in place.
      boolean userIDAddedToXML = true;                      //flag to denote that we added the UserID to the XML
      try
      {
         if (trace.isOn(TraceFlag.ViewSendRecv)) log.log(SENDVIEW, viewName);

         //Ensure UserID contains the connection userID so it matches the host valid userID
         String userID = stdFields.UserID.get(input);         //XML userID
         String connID = connection.getUser();                //connection userID
         if (!StringHelpers.isBlank(userID))
         {
            userIDAddedToXML = false;
            if (trace.isOn(TraceFlag.DEBUG) && !connID.equals(userID))
               log.debug("ViewHelpers: Changing userID "+userID+" to "+connID);
         }
         // Always the connection user, whatever the input held.
         stdFields.UserID.set(input, connID);

         String countryCode  = stdFields.CountryCode.get(input);
         // Order of precedence: the input's code, then the awdConnection's stored code, then
         // Core.defaultCountryCode.
         if (StringHelpers.isBlank(countryCode))
         {
           if (connection instanceof awdConnection)
              countryCode = ((awdConnection)connection).countryCode;
           if (StringHelpers.isBlank(countryCode))
              countryCode = Core.defaultCountryCode;
         }
         stdFields.CountryCode.set(input, countryCode);

         View view = View.getView(viewName);
         if (view == null) throw awdError.internalError(128);

         // Built only after UserID and CountryCode are set, so both go into the request.
         String outBuffer = view.buildRequest(input, trace);

         Request req = sendView(view.getViewName(), outBuffer, view.getEncoder(),
                                connection, requester, trace);
         if (trace.isOn(TraceFlag.ViewSendRecv))
            log.log(RECVVIEW,  viewName);

         // The response is checked before it is parsed into output.
         view.checkResponse((String)req.viewResponse, trace);
         view.parseResponse((String)req.viewResponse, output, trace);
         // Stamped after parsing so the total time includes the parse.
         req.tsViewParsed = System.currentTimeMillis();
         timestamp ts = new timestamp();

         //country code can be sent back on some views
         if ("ACBL0035".equals(view.getViewName()) && connection instanceof awdConnection)
            ((awdConnection)connection).countryCode = stdFields.CountryCode.get(output);

         if (trace.isOn(TraceFlag.PerfLogging))
         {
            // E.g. tsViewSent 1000, tsViewReceived 1250, tsStart 990, tsViewParsed 1260 give 250
            // ms execution and 270 ms total.
            long execTime = req.tsViewReceived - req.tsViewSent;
            long TotalTime = req.tsViewParsed - req.tsStart;
            Object[] params = new Object[] { req.viewName, String.valueOf(execTime),
                    String.valueOf(TotalTime), ts.format("yyyy-MM-dd HH:mm:ss.SSS"),
                    String.valueOf(req.tsViewParsed)};
            log.log(VIEWPERF, params);
         }

      }
      catch (ViewError e)             {  throw e;  }
      catch (awdError e)              {  throw e;  }
      catch (Exception e)
      {
         // ViewError and awdError pass through unchanged. Anything else is logged and becomes
         // internal error 110.
         log.log(e, "viewHelpers::sendView ");
         throw awdError.internalError(110);
      }
      finally{
         // Runs on failure too, so an added UserID never stays in input.
         if (userIDAddedToXML)         //remove if it was added
           stdFields.UserID.remove(input);
      }
   }  //end sendView()


   //builds the request, executes it and returns the request
   //does not build the request fields, this is assumed to be done
   public static Request sendView(String viewName, String outBuffer, iVSEncoding encoder,
                             iConnection connection, String requester, TraceFlag trace) throws awdError
   {
      //Initialize the request parameters
      Request req = new Request();
      // This overload sends an already built buffer. tsSendToComms and tsCommsComplete bracket the
      // blocking connection.send().
      req.requesterName      = requester;
      req.viewRequest        = outBuffer;
      req.viewName           = viewName;
      req.tsSendToComms      = System.currentTimeMillis();
      req.trace              = trace;
      req.encoder            = encoder;

      //Send the request and wait for a response before processing it
      connection.send(req);

      req.tsCommsComplete = System.currentTimeMillis();
      return req;
   }  //end sendView()


   //looks up the connection for the host and user, then sends the view on it
   public static void sendView(String viewName, String hostName, String userID,
                                wbDataset input, wbDataset output, String requester,
                                TraceFlag trace) throws awdError
   {
      // Looks up the connection by host and user, then defers to the dataset overload.
      iConnection connection  = Core.comms.getConnection(hostName, userID);
      sendView(viewName, connection, input, output, requester, trace);
   }

   public static String getUserID(String viewRequest)
   {
      // Fixed layout: user ID in chars 12-19, a 3-digit password length in 20-22, and the password
      // from 23.
      return viewRequest.substring(12, 20);
   }  //end getUserID()

   public static String getPassword(String viewRequest)
   {
      String password = "";
      // E.g. "005" at 20-22 gives the 5 chars at 23-27. A length of 0 gives an empty password.
      int len = StringHelpers.intValue(viewRequest.substring(20, 23), 0);
      if (len > 0)
         password = viewRequest.substring(23, 23+len);
      return password;
   }  //end getPassword()

   //Used to remove password before we show-up the view, so password does not show-up in the logs
   public static String removePassword(String[] viewRequest)
   {
      // Rewrites viewRequest[0] in place: the password is cut out and the length field becomes
      // "000", e.g. pre + "005abcde" + rest turns into pre + "000" + rest. Returns the removed
      // password.
      String password = "";
      int len = StringHelpers.intValue(viewRequest[0].substring(20, 23), 0);
      if (len > 0)
         password = viewRequest[0].substring(23, 23+len);
      String pre  = viewRequest[0].substring(0,20);
      String post = viewRequest[0].substring((23+len));
      System.out.println("pre = " + pre);
      System.out.println("post = " + post);
      StringBuffer buf = new StringBuffer();
      buf.append(pre).append("000").append(post);
      viewRequest[0] = buf.toString();
      return password;
   }  //end removePassword()

}
