package com.milavik.awd.ns2.hostManager;

/**
 * Information used to create a commnication with a host.
 * @see iHost
 */
public class CommInfo
{
    /**
     * The host name.
     */
    public String host = null;

    /**
     * The connection key.
     */
    public String connectionKey = null;

    /**
     * User ID
     */
    public String userID = null;
}
