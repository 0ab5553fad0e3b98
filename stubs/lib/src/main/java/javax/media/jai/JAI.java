/*
 * Stand-in for JAI 1.1 (Java Advanced Imaging), which no registry serves. It holds only what
 * JAIImageConverterImpl calls and hands the work to java.awt.image and javax.imageio.
 */
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

public final class JAI {
    private JAI() {
    }

    /**
     * Runs an operation on source 0 of the block, with nearest-neighbour interpolation (JAI's
     * default; no Interpolation parameter is read):
     * "scale" - float parameters x scale, y scale, x translation, y translation (defaults 1, 1, 0, 0);
     * "rotate" - float parameters x origin, y origin, angle in radians (defaults 0, 0, 0); a positive
     * angle turns the x axis toward the y axis, i.e. clockwise on screen.
     * The result holds the whole transformed image, its bounds moved to start at (0,0), so a
     * rotation about (0,0) is not cut off; areas outside the source are filled with sample 0.
     */
    public static PlanarImage create(String opName, ParameterBlock args) {
        AffineTransform at;
        if ("scale".equalsIgnoreCase(opName)) {
            at = new AffineTransform(param(args, 0, 1f), 0, 0, param(args, 1, 1f),
                    param(args, 2, 0f), param(args, 3, 0f));
        } else if ("rotate".equalsIgnoreCase(opName)) {
            at = AffineTransform.getRotateInstance(param(args, 2, 0f), param(args, 0, 0f), param(args, 1, 0f));
        } else {
            throw new IllegalArgumentException("Unsupported JAI operation: " + opName);
        }
        BufferedImage src = PlanarImage.wrapRenderedImage(args.getRenderedSource(0)).getAsBufferedImage();
        Rectangle2D b = at.createTransformedShape(new Rectangle(src.getWidth(), src.getHeight())).getBounds2D();
        // A pixel belongs to the result when its centre lies inside the transformed bounds.
        int x0 = (int) Math.ceil(b.getMinX() - 0.5), x1 = (int) Math.ceil(b.getMaxX() - 0.5);
        int y0 = (int) Math.ceil(b.getMinY() - 0.5), y1 = (int) Math.ceil(b.getMaxY() - 0.5);
        if (x1 <= x0 || y1 <= y0) {
            throw new IllegalArgumentException("The " + opName + " result would have no pixels");
        }
        BufferedImage dst = new BufferedImage(src.getColorModel(),
                src.getRaster().createCompatibleWritableRaster(x1 - x0, y1 - y0), src.isAlphaPremultiplied(), null);
        // JAI keeps the result at its transformed bounds, which may start below 0; this stub
        // shifts it so they start at (0,0).
        AffineTransform toDst = AffineTransform.getTranslateInstance(-x0, -y0);
        toDst.concatenate(at);
        new AffineTransformOp(toDst, AffineTransformOp.TYPE_NEAREST_NEIGHBOR).filter(src, dst);
        return PlanarImage.wrapRenderedImage(dst);
    }

    /**
     * "encode": writes the source at once to param1 (an OutputStream, left open) in the format
     * named by param2 (e.g. "PNG", any case), through the ImageIO writer for that format.
     */
    public static PlanarImage create(String opName, RenderedImage src, Object param1, Object param2) {
        if (!"encode".equalsIgnoreCase(opName)) {
            throw new IllegalArgumentException("Unsupported JAI operation: " + opName);
        }
        String format = ((String) param2).toLowerCase(Locale.ROOT);
        try (ImageOutputStream out = new MemoryCacheImageOutputStream((OutputStream) param1)) {
            if (!ImageIO.write(src, format, out)) {
                throw new IllegalArgumentException("No ImageIO writer for format " + param2);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return PlanarImage.wrapRenderedImage(src);
    }

    private static float param(ParameterBlock args, int index, float dflt) {
        return index < args.getNumParameters() ? args.getFloatParameter(index) : dflt;
    }
}
