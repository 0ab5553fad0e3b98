/*
 * Stand-in for the JAI 1.1 codec (Java Advanced Imaging), which no registry serves. It holds only
 * what JAIImageConverterImpl calls and hands the work to javax.imageio.
 */
package com.sun.media.jai.codec;

import java.io.IOException;

import javax.imageio.stream.ImageInputStream;

/** Image bytes to decode, held as an ImageIO input stream. */
public abstract class SeekableStream {
    final ImageInputStream in;

    SeekableStream(ImageInputStream in) {
        this.in = in;
    }

    public void close() throws IOException {
        in.close();
    }
}
