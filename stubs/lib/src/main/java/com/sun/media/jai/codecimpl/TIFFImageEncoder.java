/*
 * Stand-in for the JAI 1.1 codec (Java Advanced Imaging), which no registry serves. It holds only
 * what JAIImageConverterImpl calls and hands the work to javax.imageio.
 */
package com.sun.media.jai.codecimpl;

import com.sun.media.jai.codec.ImageEncodeParam;
import com.sun.media.jai.codec.TIFFEncodeParam;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

public class TIFFImageEncoder {
    private final OutputStream output;
    private final ImageEncodeParam param;

    /** param may be a TIFFEncodeParam or null (no compression). */
    public TIFFImageEncoder(OutputStream output, ImageEncodeParam param) {
        this.output = output;
        this.param = param;
    }

    /**
     * Writes the image as a one-page TIFF (big-endian, "MM", the ImageIO writer's default byte
     * order), PackBits-compressed if the param asks for it, otherwise uncompressed. The output
     * stream is left open.
     */
    public void encode(RenderedImage im) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        try (ImageOutputStream out = new MemoryCacheImageOutputStream(output)) {
            ImageWriteParam wp = writer.getDefaultWriteParam();
            if (param instanceof TIFFEncodeParam
                    && ((TIFFEncodeParam) param).getCompression() == TIFFEncodeParam.COMPRESSION_PACKBITS) {
                wp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                wp.setCompressionType("PackBits");
            } else {
                wp.setCompressionMode(ImageWriteParam.MODE_DISABLED);
            }
            writer.setOutput(out);
            writer.write(null, new IIOImage(im, null, null), wp);
        } finally {
            writer.dispose();
        }
    }
}
