package com.milavik.awd.JobServer;

import com.milavik.awd.ns2.TraceFlag;
import com.milavik.awd.util.awdError;

import java.util.Map;

/**
 * Retrieves information about the image file from the Image Conversion Server.
 */
public interface iOpticalRetriever {

    /**
     * The first two parameters take the docimagetransformer and docimageconvparms property values.
     */
    Map getOpticalInfo(String docimagetransformer, String docimageconvparms, String filePath, String param1, TraceFlag trace) throws awdError;

}
