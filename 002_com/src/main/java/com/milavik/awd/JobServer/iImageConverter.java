package com.milavik.awd.JobServer;

import com.milavik.awd.util.awdError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;

/**
 * An Image Converter is used to convert an image to images of other formats. Many AWD operations require images that can be quite large. It can take a 
 * considerable amount of time to load the image into memory from the local file system. AWD allows for a local cache to be kept of the images themselves. 
 * By employing an Image Converter AWD can request information about the image files stored in the cache at startup. It can also request transformations and 
 * information about the image at runtime. An Image Converter has the flexibility to monitor the local cache files and keep its own files in sync.
 * 
 * For example if AWD has multiple servers connected to the same image share, only one Image Converter will be created. It will pull the files from the shared 
 * area and maintain a local cache. It will then have its own files or transformations that it performs on the local cache files. All AWD servers will request 
 * files from the bridge and no directly from the shared location. Caching can be disabled through the server.props file.
 * 
 * class should be something like:
 * docimagetransformer=org.imageprocessing.imageprocessor
 * docimageconvparms=127.0.0.1,9336
 */
public interface iImageConverter {

    /**
     * Map keys expected in the result of getImageInfo.
     */
    public static final String tagNumberPages = "pages";
    public static final String tagImageFormat = "format";
    public static final String tagIsText = "isText";

    /**
     * Returns the given page of fileName converted to format, scaled by scale and rotated by
     * rotation.
     */
    byte[] getImage(String fileName, String format, double scale, int rotation, int page) throws FileNotFoundException, IOException, awdError;

    byte[] getImage(String fileName) throws FileNotFoundException, IOException;

    Map getImageInfo(String fileName) throws awdError;
}
