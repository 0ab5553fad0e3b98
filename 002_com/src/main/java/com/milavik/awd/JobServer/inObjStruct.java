package com.milavik.awd.JobServer;

/**
 * Empty block of data, to be populated by the IOCA process for building ncsobject.inr.
 */
public class inObjStruct {
    public int isMask = 0;  // Is this a masking image.
    public int isReferencing = 0; // Is this a referencing image.
    /**
     * The default compression is 0x82 and the default resolution is 600.
     */
    public int compression = 130; // The compression method. (0x82)
    public int res = 600;	  // The resolution.
    public int relRes = 1;        // The relative resolution, 1 = symmetric.
    public int resUnit = 0;       // The unit for measuring resolution, 0=pixels/inch, 1=pixels/cm.
    public int width = 0; 		  // The width of the image.
    public int length = 0; 		  // The length of the image.
    public int bitsPerPixel = 1;  // The number of bits per Pixel.
    public int isRidic = 1;       // 1 if this is RIDIC data, 0 for RID.
    public int bandCtr = 1;
    /**
     * Counts bytes written so far, so it starts at 0 for each new image.
     */
    public int bytesOutput = 0;   // How many bytes of image data have actually been output into buff.
}
