/*
 * Stand-in for the JAI 1.1 codec (Java Advanced Imaging), which no registry serves. It holds only
 * what JAIImageConverterImpl calls and hands the work to javax.imageio.
 */
package com.sun.media.jai.codec;

/** TIFF encoding options: the compression, none (the default) or PackBits. */
public class TIFFEncodeParam implements ImageEncodeParam {
    /** The TIFF Compression tag values. */
    public static final int COMPRESSION_NONE = 1;
    public static final int COMPRESSION_PACKBITS = 32773;

    private int compression = COMPRESSION_NONE;

    public void setCompression(int compression) {
        // Only none and PackBits are accepted here; JAI's TIFFEncodeParam also takes its Deflate
        // and Group 3/4 constants.
        if (compression != COMPRESSION_NONE && compression != COMPRESSION_PACKBITS) {
            throw new IllegalArgumentException("Unsupported TIFF compression: " + compression);
        }
        this.compression = compression;
    }

    public int getCompression() {
        return compression;
    }
}
