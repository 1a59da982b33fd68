/*
 * Holds a BufferedImage and its writable raster, which subclasses read and write. setImage must
 * come before any other call, since width and height come from the raster.
 */
package cz.cytefen.image.ras;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

/**
 * Raster image over a BufferedImage, which is handed in after construction.
 */
public abstract class RasBufImage implements RasImage {
	protected BufferedImage image;
	protected WritableRaster raster;

	public void setImage(BufferedImage image) {
		this.image = image;
		// The raster is cached so each pixel access skips getRaster; setImage replaces both
		// together.
		this.raster = image.getRaster();
	}

	public BufferedImage getImage() {
		return image;
	}

	@Override
	public int getWidth() {
		return raster.getWidth();
	}

	@Override
	public int getHeight() {
		return raster.getHeight();
	}

}
