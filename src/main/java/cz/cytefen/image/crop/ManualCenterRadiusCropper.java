package cz.cytefen.image.crop;

import cz.cytefen.image.centroid.Centroid;
import cz.cytefen.image.ras.RasImageRead;
import cz.cytefen.image.resample.BilinearResampler;
import cz.cytefen.image.resample.ResamplerEngine;
import cz.cytefen.image.util.CachedImage;

import java.util.function.Function;

import org.torretix.statis.affine.AffineElements;

/**
 * Crops a square of side 2 * radius around the center; pixels outside the source are transparent
 * black.
 */
public class ManualCenterRadiusCropper implements Cropper {
	private final int radius;

	public ManualCenterRadiusCropper(int radius) {
		this.radius = radius;
	}

	@Override
	public Function<RasImageRead, RasImageRead> crop(Centroid centroid, CachedImage cachedImage) {
		// A shift by whole pixels, which the resampler copies exactly
		AffineElements shift = new AffineElements(1, 0, Math.round(centroid.x) - radius, 0, 1, Math.round(centroid.y) - radius);
		// The shift is fixed once, so every image is cut at the same place; radius 10 gives 20 by
		// 20.
		return image -> ResamplerEngine.transform(image, 2 * radius, 2 * radius, BilinearResampler::new, shift);
	}

}
