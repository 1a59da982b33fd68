/*
 * Produces float rasters. convertToFloat copies an image into a FloatRasImage of the same size.
 * transform fills a new width × height FloatRasImage by sampling the source through a resampler
 * taken from the supplier.
 */
package cz.cytefen.image.resample;

import cz.cytefen.image.ras.FloatRasImage;
import cz.cytefen.image.ras.RasImage;
import cz.cytefen.image.ras.RasImageFactory;
import cz.cytefen.image.ras.RasImageRead;

import java.util.function.Supplier;

import org.torretix.statis.affine.AffineElements;

public class ResamplerEngine {

	public static RasImage convertToFloat(RasImageRead image) {
		return RasImageFactory.copy(image, new FloatRasImage(image.getWidth(), image.getHeight()));
	}

	/**
	 * Pixel (x, y) of the result is the source sampled at affineElements.transform(x, y).
	 */
	public static RasImage transform(RasImageRead source, int width, int height, Supplier<Resampler> resamplerProvider,
			AffineElements affineElements) {
		// init stores the source and transform in the resampler's fields, so each call takes its
		// own resampler from the supplier.
		Resampler resampler = resamplerProvider.get();
		resampler.init(source, affineElements);
		FloatRasImage result = new FloatRasImage(width, height);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				result.setRGBFloat(x, y, resampler.transform(x, y));
			}
		}
		return result;
	}

}
