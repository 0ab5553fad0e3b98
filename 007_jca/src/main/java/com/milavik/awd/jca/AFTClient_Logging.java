package com.milavik.awd.jca;

import com.milavik.awd.aft.AFTClient;
import com.milavik.awd.aft.IPException;

/**
 * An <code>AFTClient</code> that routes its trace output through the
 * JCA adapter's <code>LogAdapter</code>.
 *
 * Trace messages are logged at <code>Loggable.LEVEL_IN_AND_OUT_ALLMETHODS</code>,
 * so they only show up when the adapter's logging is configured to that level.
 */
public class AFTClient_Logging extends AFTClient {
    /**
     * One adapter instance is shared by every client, so all trace output goes through the same
     * logger.
     */
    private static LogAdapter logAdapter = new LogAdapter();

public AFTClient_Logging() throws IPException {
    super();
}
public void trace(String msg) {
    // The record carries the adapter's own level rather than a standard one, so the adapter's
    // configuration alone decides whether trace text is kept.
    java.util.logging.LogRecord record = new java.util.logging.LogRecord(Loggable.LEVEL_IN_AND_OUT_ALLMETHODS, msg);
    logAdapter.log(record);
}
}
