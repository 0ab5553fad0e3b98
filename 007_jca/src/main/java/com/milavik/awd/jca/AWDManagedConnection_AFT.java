/*
 * Runs AFT document jobs (store, retrieve or delete) for one managed connection, creating the AFT
 * client lazily on the first send. send reads url, userid, password, datastream and delete from
 * the input record, makes sure a client exists, and hands off to executeClientSend.
 * executeClientSend picks the operation from the delete flag and the stream's type. The flags
 * hasRunFirstJob and isDestroyed decide when isConnected reports a usable client. destroy clears
 * the client so that later sends fail with a ResourceException instead of reconnecting.
 */
package com.milavik.awd.jca;

import com.milavik.awd.aft.AFTException;
import com.milavik.awd.aft.AFTURL;
import com.milavik.awd.aft.IPException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.resource.ResourceException;

public class AWDManagedConnection_AFT extends AWDManagedConnection_Base {

    // message formatting strings
    protected static final String EXCEPTION_INVALID_STREAM = "Invalid stream type:";

    // constants for return codes
    private static final int RETURN_CODE_FAILURE = -1;

    // shown in logs instead of the password
    private static final String MASKED_PASSWORD = "********";

    /**
     * Null until connect runs on the first send, and null again after destroy.
     */
    private AFTClient_Logging client = null;

    /**
     * While false, isConnected returns true even though no client exists yet.
     */
    private boolean hasRunFirstJob = false;
    
    /**
     * Once set by destroy, connect no longer creates a client.
     */
    private boolean isDestroyed = false;
    
    public AWDManagedConnection_AFT(AWDManagedConnectionFactory_Base connectionFactory) {
		super(connectionFactory);
	}

    /* utility methods */

    public boolean isConnected() {
        
        if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS)) {
            getLogger().log(new JCALogRecord(this, "ENTERING"));
        }
        
        // Before the first job the result is true. After it, the result is true only if a client
        // exists. For example, after destroy the flag is true and the client is null, so the
        // result is false.
        boolean result = !hasRunFirstJob || hasRunFirstJob && client != null;

        if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS)) {
            getLogger().log(new JCALogRecord(this, "ENTERING", result));
        }
        return result;
    }

    protected AWDMappedRecord send(AWDMappedRecord input)
            throws ResourceException, Exception {

        if (isLoggable(LEVEL_MILEMARKERS_WITHDATA)) {
            getLogger().log(new JCALogRecord(this, "ENTERING", new Object[] {
                        input.get("url"), input.get("userid"), MASKED_PASSWORD,
                        input.get("datastream"), input.get("delete") }));
        } else if (isLoggable(LEVEL_MILEMARKERS_NODATA)) {
            getLogger().log(new JCALogRecord(this, "ENTERING"));
        }

        AFTMappedRecord output = new AFTMappedRecord();
        
        // This must be set before the check below. Otherwise, on the first send isConnected would
        // return true with no client, and the operation methods would call a null client.
        hasRunFirstJob = true;

        if (!isConnected()) {
            connect();
        }

        // connect creates nothing after destroy, so the connection must be checked again here. If
        // it still fails, a ResourceException is thrown.
        if (isConnected()) {

            
            // temp var for casting
            Object obj = input.get("url");
    
            AFTURL url;
    
            // auto-cast if possible
            try {
                // If the value is not an AFTURL, the failed cast falls through to building one
                // from its string form. A null value passes the cast unchanged.
                url = (AFTURL) obj;
            } catch (ClassCastException cce) {
                if (isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS)) {
                    getLogger().log(LEVEL_IN_AND_OUT_ALLMETHODS, "Creating a new AFTURL instance");
                }
                url = new AFTURL(obj.toString());
            }
    
            String user = (String) input.get("userid");
            String password = (String) input.get("password");
            Object stream = input.get("datastream");
            Boolean delete = (Boolean) input.get("delete");
    
            // If no delete flag is given, the job is treated as a store or retrieval.
            if (delete == null) {
                delete = new Boolean(false);
            }
            
            int returnCode;
    
            returnCode = executeClientSend(output, url, user, password, stream, delete);
    
            // The operation's int result goes into the output record under "return code". A
            // retrieval has already added "datastream" to the same record.
            output.put("return code", new Integer(returnCode));
    
            if (isLoggable(LEVEL_MILEMARKERS_WITHDATA)) {
                getLogger().log(new JCALogRecord(this, "EXITING", new Object[] {
                        input.get("url"), input.get("userid"), MASKED_PASSWORD,
                        input.get("datastream"), input.get("delete") }, output));
            } else if (isLoggable(LEVEL_MILEMARKERS_NODATA)) {
                getLogger().log(new JCALogRecord(this, "EXITING"));
            }
            return output;
        } else {
            throw new ResourceException("The adapter could not connect to the remote EIS.");
        }
    }

    private int executeClientSend(AFTMappedRecord output, AFTURL url,
            String user, String password, Object stream, Boolean delete)
            throws AFTException, ResourceException {
        if (isLoggable(LEVEL_MILEMARKERS_WITHDATA)) {
            getLogger().log(new JCALogRecord(this, "ENTERING", new Object[] {
                        output, url, user, MASKED_PASSWORD, stream, delete
                    }));
        } else if (isLoggable(LEVEL_MILEMARKERS_NODATA)) {
            getLogger().log(new JCALogRecord(this, "EXITING"));
        }

        int returnCode = RETURN_CODE_FAILURE;

        // Deletion ignores the stream.
        if (delete.booleanValue()) {
            returnCode = executeDeletion(url, user, password);
        } else {
            // The stream's runtime type decides the direction. An input stream is uploaded with
            // storeDocument, an output stream is filled by retrieveDocument, and any other type is
            // rejected.
            if (stream instanceof ByteArrayInputStream) {
                returnCode = executeStore(url, user, password, stream);
            } else if (stream instanceof ByteArrayOutputStream) {
                returnCode = executeRetrieval(output, url, user, password, stream);
            } else {
                throw new ResourceException(EXCEPTION_INVALID_STREAM + stream.getClass().getName());
            }
        }
        if (isLoggable(LEVEL_MILEMARKERS_WITHDATA)) {
            getLogger().log(
                    new JCALogRecord(this, "EXITING", new Object[] {
                            output, url, user, MASKED_PASSWORD, stream, delete }, returnCode));
            } else if (isLoggable(LEVEL_MILEMARKERS_NODATA)) {
                getLogger().log(new JCALogRecord(this, "EXITING"));
            }
        return returnCode;
    }

    private int executeDeletion(AFTURL url, String user, String password) throws AFTException {
        return client.deleteDocument(user, password, url);
    }

    private int executeRetrieval(AFTMappedRecord output, AFTURL url,
            String user, String password, Object stream) throws AFTException {

        int returnCode = client.retrieveDocument(user, password, url,
                (ByteArrayOutputStream) stream);

        // The same stream object the caller supplied is placed in the output, so the retrieved
        // bytes are read from the caller's own stream.
        output.put("datastream", stream);
        return returnCode;
    }

    private int executeStore(AFTURL url, String user, String password,
            Object stream) throws AFTException {

        return client.storeDocument(user, password, url,
                (ByteArrayInputStream) stream);
    }

    private void connect() throws IPException {

        if (isLoggable(LEVEL_CONNMANAGEMENT_INSTANCECREATE)) {
            getLogger().log(new JCALogRecord(this, "ENTERING"));
        }
        
        if (!isDestroyed) {
	        client = new AFTClient_Logging();
	        
	        // Client tracing follows the logger. It is turned on only when entry and exit logging
	        // is enabled.
	        if (getLogger().isLoggable(LEVEL_IN_AND_OUT_ALLMETHODS)) {
	        	client.setTracing(true);
	        }
        }

        if (isLoggable(LEVEL_CONNMANAGEMENT_INSTANCECREATE)) {
            getLogger().log(new JCALogRecord(this, "EXITING"));
        }
    }
    
    public void destroy() throws ResourceException {
    
        if (isLoggable(LEVEL_CONNMANAGEMENT_INSTANCECREATE)) {
            getLogger().log(new JCALogRecord(this, "ENTERING"));
        }

        cleanup();

        // Taken together, these three assignments make isConnected return false and stop connect
        // from recreating the client. Any later send therefore throws a ResourceException.
        isDestroyed = true;
        hasRunFirstJob = true;
        client = null;
        
        if (isLoggable(LEVEL_CONNMANAGEMENT_INSTANCECREATE)) {
            getLogger().log(new JCALogRecord(this, "EXITING"));
        }
	}

}
