/*
 * Stand-in for the JAI 1.1 codec (Java Advanced Imaging), which no registry serves. It holds only
 * what JAIImageConverterImpl calls and hands the work to javax.imageio.
 */
package com.sun.media.jai.codec;

/** Decoding options; none are used, callers pass null. */
public interface ImageDecodeParam {
}
