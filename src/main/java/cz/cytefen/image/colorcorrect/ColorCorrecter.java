package cz.cytefen.image.colorcorrect;

import cz.cytefen.image.postprocess.PixelTransformer;
import cz.cytefen.image.ras.RGBFloat;
import cz.cytefen.image.ras.RasImageRead;

public interface ColorCorrecter extends PixelTransformer {
	/**
	 * Constant with all four components zero.
	 */
	public static final RGBFloat TRANS_BLACK_RGB = new RGBFloat(0, 0f, 0f, 0f);  

	/**
	 * Runs when image set
	 * @param rasImage source image
	 */
	void init(RasImageRead rasImage);
	
	@Override
	default void setImage(RasImageRead rasImageRead) {
		init(rasImageRead);
	}
	
	/**
	 * Corrects color of pixel
	 * @param x pixel x position
	 * @param y pixel y position
	 */
	RGBFloat transform(int x, int y);
	
}
