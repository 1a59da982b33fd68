/*
 * Contract for reducing a float RGB pixel to one brightness score.
 */
package cz.cytefen.image.centroid;

import cz.cytefen.image.ras.RGBFloat;

public interface PixelScore {
	float brightness(RGBFloat rgb);
}
