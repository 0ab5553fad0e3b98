/*
 * Stand-in for the JAI 1.1 codec (Java Advanced Imaging), which no registry serves. It holds only
 * what JAIImageConverterImpl calls and hands the work to javax.imageio.
 */
package com.sun.media.jai.codec;

import java.util.Iterator;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

public final class ImageCodec {
    private ImageCodec() {
    }

    /**
     * Returns a decoder for the named format (e.g. "tiff", any case) reading src, or null if
     * ImageIO has no reader for that format. param is not used.
     */
    public static ImageDecoder createImageDecoder(String name, SeekableStream src, ImageDecodeParam param) {
        Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName(name.toLowerCase(Locale.ROOT));
        if (!readers.hasNext()) {
            return null;
        }
        ImageReader reader = readers.next();
        reader.setInput(src.in);
        return new ImageDecoder(reader);
    }
}
