/*
 * Stand-in for the JAI 1.1 codec (Java Advanced Imaging), which no registry serves. It holds only
 * what JAIImageConverterImpl calls and hands the work to javax.imageio.
 */
package com.sun.media.jai.codec;

import java.io.ByteArrayInputStream;

import javax.imageio.stream.MemoryCacheImageInputStream;

/** Image bytes held in memory. */
public class ByteArraySeekableStream extends SeekableStream {
    public ByteArraySeekableStream(byte[] src) {
        super(new MemoryCacheImageInputStream(new ByteArrayInputStream(src)));
    }
}
