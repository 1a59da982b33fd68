package cz.cytefen.image;

import cz.cytefen.image.postprocess.PixelTransformer;
import cz.cytefen.image.ras.FloatRasImage;
import cz.cytefen.image.ras.RasImageRead;
import cz.cytefen.image.util.CachedImage;
import cz.cytefen.image.util.ImFilesUtil;

import java.io.File;
import java.io.IOException;

/**
 * Runs a pixel transformer over a whole image.
 */
public class PostprocessTask {

	/**
	 * Applies the transformer, whose image is already set, to every pixel and saves the result to
	 * the file.
	 */
	public static CachedImage transformPixels(CachedImage image, File file, PixelTransformer transformer) throws IOException {
		RasImageRead source = image.getRasImageRead();
		// The source gives only the size; the transformer reads pixels from its own image.
		FloatRasImage result = new FloatRasImage(source.getWidth(), source.getHeight());
		for (int y = 0; y < result.getHeight(); y++) {
			for (int x = 0; x < result.getWidth(); x++) {
				result.setRGBFloat(x, y, transformer.transform(x, y));
			}
		}
		// Saved first so the returned CachedImage's file holds this raster.
		ImFilesUtil.saveBestQualityImage(file, result);
		return new CachedImage(file, result);
	}

}
