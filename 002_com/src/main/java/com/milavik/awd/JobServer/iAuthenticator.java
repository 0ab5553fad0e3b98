package com.milavik.awd.JobServer;

import com.milavik.awd.util.awdError;
import com.milavik.awd.util.iLoadable;
import com.milavik.awd.util.whiteboard.wbDataset;

/**
 * An Authenticator is used to validate that the user has been properly authenticated. All requests are passed through and Authenticator if one has been defined.
 * If a request fails the Authenticator, a StopJob error will be thrown cancelling any further processing.
 */
public interface iAuthenticator extends iLoadable {

    /**
     * Validates the request. If an exception is thrown, a StopJob error will be thrown cancelling any further processing.
     * @param args The request parameters.
     * @throws awdError
     * @throws StopJob
     */
    void authenticate(wbDataset args) throws awdError, StopJob;

}
