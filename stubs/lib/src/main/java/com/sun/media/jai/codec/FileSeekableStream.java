/*
 * Stand-in for the JAI 1.1 codec (Java Advanced Imaging), which no registry serves. It holds only
 * what JAIImageConverterImpl calls and hands the work to javax.imageio.
 */
package com.sun.media.jai.codec;

import java.io.File;
import java.io.IOException;

import javax.imageio.stream.FileImageInputStream;

/** Image bytes read from a file, which stays open until close(). */
public class FileSeekableStream extends SeekableStream {
    public FileSeekableStream(String name) throws IOException {
        super(new FileImageInputStream(new File(name)));
    }
}
