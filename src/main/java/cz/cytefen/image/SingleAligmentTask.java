/*
 * Converts the base image to float, saves it under its derived output name as the first result,
 * and analyzes its bright objects once. Each input is matched against that same base analyzer by
 * MultiAlignEngine. A match is resampled onto the base image's size with the affine transform that
 * was found, then saved under its derived name. An input is left out when its fit is invalid, its
 * RMS exceeds 0.75 or UnableAlignException is thrown, so the result list can be shorter than the
 * input. An interrupt aborts with ProcessInterruptedException.
 */
package cz.cytefen.image;

import cz.cytefen.image.align.MultiAlignEngine;
import cz.cytefen.image.align.UnableAlignException;
import cz.cytefen.image.centroid.CentroidsAnalyzer;
import cz.cytefen.image.exception.ProcessInterruptedException;
import cz.cytefen.image.filederive.FileDerivator;
import cz.cytefen.image.ras.RasImageRead;
import cz.cytefen.image.resample.ResamplerEngine;
import cz.cytefen.image.util.CachedImage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Aligns every image directly to the base image.
 */
public class SingleAligmentTask {

	public static List<CachedImage> align(CachedImage baseFile, List<CachedImage> inputFiles, File outputDir, SingleAligmentConfig config) throws IOException, UnableAlignException {
		FileDerivator fileDerivator = config.getFileDerivator();
		// The base is converted to float and saved as the first result, as in MultiAligmentTask.
		RasImageRead baseImage = ResamplerEngine.convertToFloat(baseFile.getRasImageRead());
		// baseFile is reassigned so the brightness detection and the analyzer both work on the
		// saved float copy.
		baseFile = CachedImage.saveAndCache(fileDerivator.derive(baseFile.getFile(), outputDir), baseImage);
		List<CachedImage> resultImages = new ArrayList<>();
		resultImages.add(baseFile);
		
		float minPixelBrightness = config.getMinPixelBrightness();
		if (config.isDetectMinPixelBrightness()) {
			// Detected once from the base and reused for every input, so all images are
			// thresholded alike.
			minPixelBrightness = MultiAligmentTask.calcMinPixelBrightness(baseFile, config.getMinPixelsNumber());
		}
		CentroidsAnalyzer baseAnalyzer = new CentroidsAnalyzer(baseFile, minPixelBrightness, config.getMinPixelsNumber());
		for (CachedImage cachedImage : inputFiles) {
			if (Thread.interrupted()) {
				throw new ProcessInterruptedException();
			}
			System.out.println("> Processing " + cachedImage.getFile() + " <");
			try {
				// The two-argument constructor gives the input analyzer a minimum object size of
				// 1; only the base applies the configured minimum.
				MultiAlignEngine multiAlignEngine = new MultiAlignEngine(baseAnalyzer, new CentroidsAnalyzer(cachedImage, minPixelBrightness), config);
				// An RMS of 0.8 is skipped, while exactly 0.75 is kept.
				if (!multiAlignEngine.getRms().valid || multiAlignEngine.getRms().rms > 0.75) {
					System.out.println("RMS not valid or too big (" + multiAlignEngine.getRms() + ") - skipping");
					continue;
				}
				// The output takes the base image's width and height, so all results stack pixel
				// for pixel.
				RasImageRead transformed = ResamplerEngine.transform(cachedImage.getRasImageRead(), baseImage.getWidth(), baseImage.getHeight(), config.getResamplerProvider(), multiAlignEngine.getAffineElements());
				resultImages.add(CachedImage.saveAndCache(fileDerivator.derive(cachedImage.getFile(), outputDir), transformed));
			} catch (UnableAlignException e) {
				System.out.println("Error processing - " + e.getMessage());
			}
		}
		return resultImages;
	}

}
