/*
 * Read access to a raster's size and float colours; getRGB is derived from getRGBFloat through
 * RGBPixUtil.
 */
package cz.cytefen.image.ras;

import cz.cytefen.image.util.RGBPixUtil;

/**
 * Raster image with get immediate
 */
public interface RasImageRead {
	int getHeight();
	int getWidth();
	default RGBPix getRGB(int x, int y) {
		return RGBPixUtil.toRGBPix(getRGBFloat(x, y));
	}
	RGBFloat getRGBFloat(int x, int y);
}
