/*
 * Stand-in for the old JDK-internal JPEG codec (com.sun.image.codec.jpeg, gone since Java 7),
 * which no registry serves. It holds only what JAIImageConverterImpl calls and hands the work
 * to the javax.imageio JPEG writer.
 */
package com.sun.image.codec.jpeg;

/**
 * JPEG options: quality (default 0.75) and the JFIF density - unit (default 0, aspect ratio
 * only) and x/y density (default 1 and 1).
 */
public class JPEGEncodeParam {
    /** The JFIF density unit for dots per inch (the JFIF units value 1). */
    public static final int DENSITY_UNIT_DOTS_INCH = 1;

    float quality = 0.75f;
    int densityUnit = 0;
    int xDensity = 1;
    int yDensity = 1;

    JPEGEncodeParam() {
    }

    public void setDensityUnit(int unit) {
        densityUnit = unit;
    }

    public void setXDensity(int density) {
        xDensity = density;
    }

    public void setYDensity(int density) {
        yDensity = density;
    }

    /**
     * quality runs from 0 (smallest file) to 1 (best). forceBaseline is not used: the ImageIO
     * writer writes baseline JPEG for 8-bit images anyway.
     */
    public void setQuality(float quality, boolean forceBaseline) {
        this.quality = quality;
    }
}
