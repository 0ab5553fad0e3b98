package com.milavik.awd.ns2.hostManager;

/**
 * A Request holds all of the information for an AWD request and
 * associated response.
 * <p>
 * The field <em>viewRequest</em> is a view of a request sent to a host.
 * It must be cast as a String or byte[].  This is done by the appropriate
 * iConnection compliant class.
 * <p>
 * The field <em>viewResponse</em> is a viw of a response from a host.
 * Like viewRequest, it is cast by the iConnection class implementor.
 *
 * @see iConnection
 * @see iEncoding
 * @see iHost
 * @see iHostManager
 * @see iSocket
 */
public class Request
    implements java.io.Serializable
{
    /**
     * Name of the requester.
     */
    public String requesterName           = null;

    /**
     * The name of the view.
     */
    public String viewName                = null;

    /**
     * The AWD request.
     */
    public Object viewRequest             = null;

    /**
     * The  host's response.
     */
    public Object viewResponse            = null;

    /**
     * Name of the application.
     */
    public String appName                 = null;

    /**
     * Starting time (always set when created).
     */
    public long   tsStart                 = System.currentTimeMillis();

    /**
     * When the request object was sent to the comms IO handler.
     */
    public long   tsSendToComms           = 0;

    /**
     * When the request object was created and populated.
     */
    public long   tsViewBuilt             = 0;

    /**
     * When the request view was sent to the host.
     */
    public long   tsViewSent              = 0;

    /**
     * When the response view was received from the host.
     */
    public long   tsViewReceived          = 0;

    /**
     * When all request/response activity was complete.
     */
    public long   tsCommsComplete         = 0;

    /**
     * When the response from the host was parsed.
     */
    public long   tsViewParsed            = 0;


    /***
     * Traceflag used to control what trace the request should carry out.
     */
    public com.milavik.awd.ns2.TraceFlag trace = new com.milavik.awd.ns2.TraceFlag();


    /**
     * Encoder used to transform field data for the host.
     */
    public com.milavik.awd.ns2.hostManager.awdServer.iVSEncoding encoder = null;
}
