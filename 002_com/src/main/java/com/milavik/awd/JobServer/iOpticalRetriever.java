package com.milavik.awd.JobServer;

import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.awdError;

import java.util.Map;

/**
 * Retrieves information about the image file from the Image Conversion Server.
 */
public interface iOpticalRetriever {

    Map getOpticalInfo(String hostName, String userID, String imagePath, String docID, TraceFlag trace) throws awdError;

}
