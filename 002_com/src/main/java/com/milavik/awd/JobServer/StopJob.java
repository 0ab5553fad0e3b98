package com.milavik.awd.JobServer;

import com.milavik.awd.ns2.Core;
import com.milavik.awd.util.StringHelpers;
import com.milavik.awd.util.awdError;
import com.milavik.awd.util.awdMessageFormat;
import com.milavik.awd.util.log;
import com.milavik.awd.util.whiteboard.wbDataset;

/**
* StopJob is a class that can be use to abort a job. If an exception is caught calling StopJob will halt further processing.
* The error XML will be sent the client.
*/
public class StopJob extends awdError {

    private String xml;
    private wbDataset wbXML;
    private String message;
    private String errorCode;

    protected static awdMessageFormat STOPJOB = new awdMessageFormat("STOPJOB", "A StopJob Exception was caught. Code: {0} Message: {1}");

    /**
     * Constructer
     * @param xml The xml that will be sent to the client.
     */
    public StopJob(String message, String errorCode, String xml) {
        // The format arguments are errorCode then message, which fill {0} Code and {1} Message.
        super(STOPJOB, errorCode, message);

        this.message = message;
        this.errorCode = errorCode;
        this.xml = xml;
    }

    /**
     * Constructer
     * @param wbXML The xml (wbDataset) that will be sent to the client.
     */
    public StopJob(String message, String errorCode, wbDataset wbXML) {
        super(STOPJOB, errorCode, message);

        this.message = message;
        this.errorCode = errorCode;
        this.wbXML = wbXML;
    }

    /**
     * Returns the error xml
     * @return The error xml
     */
    public String getXML() {
        // A blank xml is filled in on first call, either from the dataset or from the formatted
        // STOPJOB text, and the result is cached in the field.
        if (StringHelpers.isBlank(xml)) {
            if (wbXML != null)
                xml = wbXML.xmlDoc(true);
            else
                xml = STOPJOB.message(getErrorCode(), getMessage());
        }

        return xml;
    }

    /**
     * Returns the error xml
     * @return The error xml
     */
    public wbDataset getWbXML() {
        // Builds and caches a dataset on first call: from the xml when it is present, otherwise a
        // StopJob node with the code and message. A parse failure is logged and replaced by a node
        // that holds the exception message.
        if (wbXML == null) {
            if (StringHelpers.isBlank(xml)) {
                wbXML = new wbDataset("StopJob");
                wbXML.newChild("errorCode", getErrorCode());
                wbXML.newChild("message", getMessage());
                wbXML.newChild("error", "The error XML was not specified.");
            } else {
                try {
                    wbXML = Core.xmlParser.parseString(this.xml);
                } catch (Exception e) {
                    log.log(e, "StopJob");
                    wbXML = new wbDataset("StopJob");
                    wbXML.newChild("error", e.getMessage());
                }
            }
        }

        return wbXML;
    }

    /**
     * Returns the message
     * @return The message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Returns the error code
     * @return The error code
     */
    public String getErrorCode() {
        return errorCode;
    }

}
