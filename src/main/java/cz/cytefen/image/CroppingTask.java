/*
 * Builds one cropping function from the first image and the configured center, then applies it to
 * every image. Each result is saved to a new temporary TIFF file through CachedImage.saveAndCache.
 * Because the window is fixed once, every output has the same size.
 */
package cz.cytefen.image;

import cz.cytefen.image.centroid.Centroid;
import cz.cytefen.image.crop.Cropper;
import cz.cytefen.image.crop.DetectedCenterRadiusCropper;
import cz.cytefen.image.crop.ManualCenterRadiusCropper;
import cz.cytefen.image.ras.RasImageRead;
import cz.cytefen.image.util.CachedImage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Crops every image to the window worked out from the first one, so the results still stack.
 */
public class CroppingTask {

	public static List<CachedImage> crop(List<CachedImage> images, CropConfig cropConfig) {
		// The same empty list is returned, because no first image exists to measure.
		if (images.isEmpty()) {
			return images;
		}
		// Any crop type other than MANUAL_CENTER_RADIUS selects the detected-radius cropper.
		Cropper cropper = (cropConfig.getCropType() == CropType.MANUAL_CENTER_RADIUS)
				? new ManualCenterRadiusCropper(cropConfig.getRadius())
				: new DetectedCenterRadiusCropper(cropConfig.getMinPixelBrightness());
		// Both croppers take the center from the config; the detected cropper reads the first
		// image only to find its radius.
		Function<RasImageRead, RasImageRead> cropping = cropper.crop(new Centroid(cropConfig.getX(), cropConfig.getY()), images.get(0));
		List<CachedImage> croppedImages = new ArrayList<>();
		for (CachedImage image : images) {
			try {
				croppedImages.add(CachedImage.saveAndCache(File.createTempFile("cropping-", ".tiff"), cropping.apply(image.getRasImageRead())));
			} catch (IOException e) {
				// The first IOException stops the loop, and the rest of the images are not
				// cropped.
				throw new UncheckedIOException(e);
			}
		}
		return croppedImages;
	}

}
