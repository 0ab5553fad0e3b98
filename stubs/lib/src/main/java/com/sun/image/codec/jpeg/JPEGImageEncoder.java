/*
 * Stand-in for the old JDK-internal JPEG codec (com.sun.image.codec.jpeg, gone since Java 7),
 * which no registry serves. It holds only what JAIImageConverterImpl calls and hands the work
 * to the javax.imageio JPEG writer.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

public class JPEGImageEncoder {
    private static final String FORMAT = "javax_imageio_jpeg_image_1.0";

    private final OutputStream dest;
    private JPEGEncodeParam param = new JPEGEncodeParam();

    JPEGImageEncoder(OutputStream dest) {
        this.dest = dest;
    }

    /** Returns the default options (the same for every image). */
    public JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage bi) {
        // bi is ignored here, unlike the JDK codec, which took the defaults from the image's
        // colour model.
        return new JPEGEncodeParam();
    }

    public void setJPEGEncodeParam(JPEGEncodeParam param) {
        this.param = param;
    }

    /**
     * Writes the image as JPEG with the set quality; the density goes into the JFIF header
     * (resUnits, Xdensity, Ydensity), which the writer adds for gray and colour images.
     */
    public void encode(BufferedImage bi) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        try (ImageOutputStream out = new MemoryCacheImageOutputStream(dest)) {
            ImageWriteParam wp = writer.getDefaultWriteParam();
            wp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            wp.setCompressionQuality(param.quality);
            IIOMetadata md = writer.getDefaultImageMetadata(new ImageTypeSpecifier(bi), wp);
            IIOMetadataNode root = (IIOMetadataNode) md.getAsTree(FORMAT);
            IIOMetadataNode jfif = (IIOMetadataNode) root.getElementsByTagName("app0JFIF").item(0);
            if (jfif != null) {
                jfif.setAttribute("resUnits", String.valueOf(param.densityUnit));
                jfif.setAttribute("Xdensity", String.valueOf(param.xDensity));
                jfif.setAttribute("Ydensity", String.valueOf(param.yDensity));
                md.setFromTree(FORMAT, root);
            }
            writer.setOutput(out);
            writer.write(null, new IIOImage(bi, null, md), wp);
        } finally {
            writer.dispose();
        }
    }
}
