package com.milavik.awd.ns2.hostManager;

import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;

/**
 * An error occured while initializing a connection with a host.
 */
public class CommInitException
    extends awdError
{
    /**
     * Create a CommInitException.
     * @param msf    The MessageFormat for the error.
     * @param parms  Parms for the MessageFormat.
     */
    public CommInitException( awdMessageFormat msf, Object[] parms )
    {
        // Adds no state; the message format and parameters pass unchanged to awdError, so callers
        // can catch connection-setup failures by type.
        super( msf, parms );
    }
}
