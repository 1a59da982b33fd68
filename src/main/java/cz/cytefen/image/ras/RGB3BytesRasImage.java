/*
 * Maps 8-bit raster samples to floats by dividing by 255, and back through RGBPixUtil.toRGBPix.
 * Reads give an alpha of 1, and writes drop alpha.
 */
package cz.cytefen.image.ras;

import cz.cytefen.image.util.RGBPixUtil;

/**
 * RGB raster with three 8-bit samples per pixel.
 */
public class RGB3BytesRasImage extends RasBufImage {

	@Override
	public RGBFloat getRGBFloat(int x, int y) {
		int[] buffer = raster.getPixel(x, y, new int[3]);
		return new RGBFloat(buffer[0] / 255f, buffer[1] / 255f, buffer[2] / 255f);
	}

	@Override
	public void setRGBFloat(int x, int y, RGBFloat rgb) {
		RGBPix pix = RGBPixUtil.toRGBPix(rgb);
		raster.setPixel(x, y, new int[] { pix.red, pix.green, pix.blue });
	}

}
