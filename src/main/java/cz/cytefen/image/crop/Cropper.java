/*
 * From a centroid and a cached image, builds a function that maps one readable raster to another.
 */
package cz.cytefen.image.crop;

import cz.cytefen.image.centroid.Centroid;
import cz.cytefen.image.ras.RasImageRead;
import cz.cytefen.image.util.CachedImage;

import java.util.function.Function;

public interface Cropper {
	Function<RasImageRead, RasImageRead> crop(Centroid centroid, CachedImage cachedImage);
}
