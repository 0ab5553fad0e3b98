/*
 * Stand-in for the JAI 1.1 codec (Java Advanced Imaging), which no registry serves. It holds only
 * what JAIImageConverterImpl calls and hands the work to javax.imageio.
 */
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;

import javax.imageio.ImageReader;

/** Decodes the pages (images) of one stream, e.g. a multi-page TIFF, through an ImageIO reader. */
public class ImageDecoder {
    private final ImageReader reader;

    ImageDecoder(ImageReader reader) {
        this.reader = reader;
    }

    public int getNumPages() throws IOException {
        return reader.getNumImages(true);
    }

    /** Decodes one page, counted from 0; a page outside 0..getNumPages()-1 is an IOException. */
    public RenderedImage decodeAsRenderedImage(int page) throws IOException {
        int pages = getNumPages();
        if (page < 0 || page >= pages) {
            throw new IOException("Page " + page + " requested; the stream has pages 0.." + (pages - 1));
        }
        return reader.read(page);
    }
}
