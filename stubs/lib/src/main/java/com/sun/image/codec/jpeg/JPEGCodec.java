/*
 * Stand-in for the old JDK-internal JPEG codec (com.sun.image.codec.jpeg, gone since Java 7),
 * which no registry serves. It holds only what JAIImageConverterImpl calls and hands the work
 * to the javax.imageio JPEG writer.
 */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public final class JPEGCodec {
    private JPEGCodec() {
    }

    /** Returns an encoder writing JPEG to dest (left open). */
    public static JPEGImageEncoder createJPEGEncoder(OutputStream dest) {
        return new JPEGImageEncoder(dest);
    }
}
