/*
 * Averages the images pixel by pixel into a float raster sized from the first image, then saves it
 * with ImFilesUtil.saveBestQualityImage. Every channel, alpha included, is divided by the image
 * count before it is added. Each image is read at the result's coordinates, so none may be smaller
 * than the first. An empty list makes get(0) throw IndexOutOfBoundsException.
 */
package cz.cytefen.image.combine;

import cz.cytefen.image.exception.ProcessInterruptedException;
import cz.cytefen.image.ras.FloatRasImage;
import cz.cytefen.image.ras.RGBFloat;
import cz.cytefen.image.ras.RasImageRead;
import cz.cytefen.image.util.CachedImage;
import cz.cytefen.image.util.ImFilesUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Every pixel is the mean of that pixel over all the images.
 */
public class MeanStacker implements Stacker {

	@Override
	public CachedImage stack(List<CachedImage> images, File file) throws IOException {
		RasImageRead first = images.get(0).getRasImageRead();
		FloatRasImage result = new FloatRasImage(first.getWidth(), first.getHeight());
		// A float count avoids integer division; red values of 0.3, 0.6 and 0.9 over three images
		// add 0.1 + 0.2 + 0.3 to give 0.6.
		float count = images.size();
		for (CachedImage cachedImage : images) {
			// Interrupts are checked only between images, not within one image.
			if (Thread.interrupted()) {
				throw new ProcessInterruptedException();
			}
			RasImageRead image = cachedImage.getRasImageRead();
			for (int y = 0; y < result.getHeight(); y++) {
				for (int x = 0; x < result.getWidth(); x++) {
					RGBFloat sum = result.getRGBFloat(x, y);
					RGBFloat pixel = image.getRGBFloat(x, y);
					result.setRGBFloat(x, y, new RGBFloat(sum.red + pixel.red / count, sum.green + pixel.green / count,
							sum.blue + pixel.blue / count, sum.alpha + pixel.alpha / count));
				}
			}
		}
		ImFilesUtil.saveBestQualityImage(file, result);
		return new CachedImage(file, result);
	}

}
