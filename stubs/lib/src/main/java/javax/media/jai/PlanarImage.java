/*
 * Stand-in for JAI 1.1 (Java Advanced Imaging), which no registry serves. It holds only what
 * JAIImageConverterImpl calls and hands the work to java.awt.image and javax.imageio.
 */
package javax.media.jai;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Vector;

/** A whole image held in memory as a BufferedImage; the RenderedImage methods go to that image. */
public class PlanarImage implements RenderedImage {
    private final BufferedImage image;

    private PlanarImage(BufferedImage image) {
        this.image = image;
    }

    /**
     * Returns the image itself if it is a PlanarImage, else wraps it: a BufferedImage as it is,
     * any other RenderedImage copied into one (its bounds moved to start at (0,0)).
     */
    public static PlanarImage wrapRenderedImage(RenderedImage im) {
        if (im instanceof PlanarImage) {
            return (PlanarImage) im;
        }
        if (im instanceof BufferedImage) {
            return new PlanarImage((BufferedImage) im);
        }
        // JAI wraps such an image without copying and keeps its minX and minY; this stub copies
        // every pixel at once.
        WritableRaster r = Raster.createWritableRaster(
                im.getSampleModel().createCompatibleSampleModel(im.getWidth(), im.getHeight()),
                new Point(im.getMinX(), im.getMinY()));
        im.copyData(r);
        ColorModel cm = im.getColorModel();
        return new PlanarImage(new BufferedImage(cm, r.createWritableTranslatedChild(0, 0), cm.isAlphaPremultiplied(), null));
    }

    /** Returns the whole image, with its top-left pixel at (0,0); it is the held image, not a copy. */
    public BufferedImage getAsBufferedImage() {
        // JAI returns a new copy here, but this stub returns the held image, so drawing on it
        // changes this PlanarImage.
        return image;
    }

    public Vector<RenderedImage> getSources() { return image.getSources(); }
    public Object getProperty(String name) { return image.getProperty(name); }
    public String[] getPropertyNames() { return image.getPropertyNames(); }
    public ColorModel getColorModel() { return image.getColorModel(); }
    public SampleModel getSampleModel() { return image.getSampleModel(); }
    public int getWidth() { return image.getWidth(); }
    public int getHeight() { return image.getHeight(); }
    public int getMinX() { return image.getMinX(); }
    public int getMinY() { return image.getMinY(); }
    public int getNumXTiles() { return image.getNumXTiles(); }
    public int getNumYTiles() { return image.getNumYTiles(); }
    public int getMinTileX() { return image.getMinTileX(); }
    public int getMinTileY() { return image.getMinTileY(); }
    public int getTileWidth() { return image.getTileWidth(); }
    public int getTileHeight() { return image.getTileHeight(); }
    public int getTileGridXOffset() { return image.getTileGridXOffset(); }
    public int getTileGridYOffset() { return image.getTileGridYOffset(); }
    public Raster getTile(int tileX, int tileY) { return image.getTile(tileX, tileY); }
    public Raster getData() { return image.getData(); }
    public Raster getData(Rectangle rect) { return image.getData(rect); }
    public WritableRaster copyData(WritableRaster raster) { return image.copyData(raster); }
}
