package cz.cytefen.image.resample;

import cz.cytefen.image.ras.RGBFloat;
import cz.cytefen.image.ras.RasImageRead;

import org.torretix.statis.affine.AffineElements;

public interface Resampler {
	/**
	 * Constant with all four components zero.
	 */
	public static final RGBFloat TRANS_BLACK_RGB = new RGBFloat(0, 0f, 0f, 0f);  

	/**
	 * Runs when image set
	 * @param image source image
	 * @param affineElements affine transformation
	 */
	void init(RasImageRead image, AffineElements affineElements);
	
	/**
	 * Resample image
	 * @param x pixel x position
	 * @param y pixel y position
	 */
	RGBFloat transform(int x, int y);
	
}
