/*
 * Takes as the radius the distance from the given center to the farthest pixel whose brightness is
 * strictly above the minimum. The radius is rounded up and passed to ManualCenterRadiusCropper,
 * which does the actual crop. When no pixel passes, the radius stays 0.
 */
package cz.cytefen.image.crop;

import cz.cytefen.image.centroid.Centroid;
import cz.cytefen.image.centroid.CentroidsAnalyzer;
import cz.cytefen.image.ras.RasImageRead;
import cz.cytefen.image.util.CachedImage;

import java.util.function.Function;

/**
 * Crops around the center with the radius reaching the farthest pixel brighter than the minimum.
 */
public class DetectedCenterRadiusCropper implements Cropper {
	private final float minPixelBrightness;

	public DetectedCenterRadiusCropper(float minPixelBrightness) {
		this.minPixelBrightness = minPixelBrightness;
	}

	@Override
	public Function<RasImageRead, RasImageRead> crop(Centroid centroid, CachedImage cachedImage) {
		RasImageRead image = cachedImage.getRasImageRead();
		float[] brightness = CentroidsAnalyzer.brightness(image);
		double maxDistance = 0;
		for (int i = 0; i < brightness.length; i++) {
			if (brightness[i] > minPixelBrightness) {
				// With a width of 100, index 203 is (3, 2); from center (0, 0) that is about 3.61,
				// which ceil turns into a radius of 4.
				maxDistance = Math.max(maxDistance, Math.hypot(i % image.getWidth() - centroid.x, i / image.getWidth() - centroid.y));
			}
		}
		return new ManualCenterRadiusCropper((int) Math.ceil(maxDistance)).crop(centroid, cachedImage);
	}

}
