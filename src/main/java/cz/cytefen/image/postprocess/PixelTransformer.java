/*
 * setImage supplies the source raster, and transform then gives the output colour for one pixel.
 */
package cz.cytefen.image.postprocess;

import cz.cytefen.image.ras.RGBFloat;
import cz.cytefen.image.ras.RasImageRead;

public interface PixelTransformer {
	void setImage(RasImageRead rasImageRead);

	RGBFloat transform(int pixelIndexX, int pixelIndexY);
}
