/*
 * Contract producing a readable raster image from a cached image.
 */
package cz.cytefen.image.crop;

import cz.cytefen.image.ras.RasImageRead;
import cz.cytefen.image.util.CachedImage;

public interface Cropping {

	RasImageRead crop(CachedImage cachedImage);

}
