/*
 * Checks stacking and cropping through ImageProcess: the stack is the per-pixel mean of the
 * aligned frames with less noise and finer than 8-bit values, stacking alone reads the aligns
 * folder, and manual or detected crops centre the window on a star.
 */
package cz.cytefen.image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.cytefen.image.centroid.Centroid;
import cz.cytefen.image.centroid.CentroidsAnalyzer;
import cz.cytefen.image.ras.FloatRasImage;
import cz.cytefen.image.ras.RGBFloat;
import cz.cytefen.image.ras.RasImageRead;
import cz.cytefen.image.util.CachedImage;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StackingTest {
	@TempDir
	File dir;

	/**
	 * Each call reads the file anew through a fresh CachedImage, so nothing is kept between calls.
	 */
	private static float red(File file, int x, int y) {
		return new CachedImage(file).getRasImageRead().getRGBFloat(x, y).red;
	}

	@Test
	void stackIsMeanOfAlignedFrames() throws IOException {
		File base = StarField.writeFrames(dir);

		assertTrue(ImageProcess.doImageProcess(new ImageProcessConfig(base).align(AligmentType.MULTI).stack()));

		File stacked = new File(dir, "result/output-stacked.tif");
		double baseNoise = 0;
		double stackNoise = 0;
		int between8BitSteps = 0;
		// Along row 1, x from 40 to 79, each stack pixel must equal the mean of the three aligned
		// frames.
		for (int x = 40; x < 80; x++) {
			float mean = 0;
			for (String name : List.of("f0", "f1", "f2")) {
				mean += red(new File(dir, "aligns/" + name + ".tif"), x, 1) / 3;
			}
			float value = red(stacked, x, 1);
			assertEquals(mean, value, 1e-4);
			// Differences between neighbours measure noise; the stack's sum must stay under 80% of
			// the base's.
			baseNoise += Math.abs(red(base, x, 1) - red(base, x - 1, 1));
			stackNoise += Math.abs(value - red(stacked, x - 1, 1));
			// Counts values more than a tenth of a step from an 8-bit level, e.g. 0.5 gives 127.5;
			// over ten such values show the stack keeps finer steps.
			if (Math.abs(value * 255 - Math.round(value * 255)) > 0.1) {
				between8BitSteps++;
			}
		}
		assertTrue(stackNoise < baseNoise * 0.8);
		assertTrue(between8BitSteps > 10);
	}

	@Test
	void stackWithoutAlignReadsStackInputDir() throws IOException {
		File base = StarField.writeFrames(dir);
		// With nothing aligned yet, stacking alone is expected to fail.
		assertFalse(ImageProcess.doImageProcess(new ImageProcessConfig(base).stack()));

		assertTrue(ImageProcess.doImageProcess(new ImageProcessConfig(base).align(AligmentType.MULTI)));
		// The stack named x.jpg is expected at x.tif, the name replaceTo16bitFormatWhenNeeded
		// gives for it.
		assertTrue(ImageProcess.doImageProcess(new ImageProcessConfig(base).stack().stackOutputFile("x.jpg")));

		assertEquals(red(new File(dir, "aligns/f2.tif"), 5, 5) / 3 + red(new File(dir, "aligns/f1.tif"), 5, 5) / 3
				+ red(new File(dir, "aligns/f0.tif"), 5, 5) / 3, red(new File(dir, "x.tif"), 5, 5), 1e-4);
	}

	@Test
	void cropAfterAlignCentresWindow() throws IOException {
		File base = StarField.writeFrames(dir);
		Centroid star = new CentroidsAnalyzer(new CachedImage(base), 0.5f).centroidsSortedScoreDesc().get(0);
		// Example: star.x of 47.3 rounds to 47, so a radius-5 window starting at 42 holds the star
		// at 5.3 in a 10-pixel square.
		CropConfig cropConfig = new CropConfig().cropType(CropType.MANUAL_CENTER_RADIUS).center(star.x, star.y).radius(5);

		assertTrue(ImageProcess.doImageProcess(new ImageProcessConfig(base).align(AligmentType.MULTI).crop(cropConfig).stack()));

		assertCentred(new File(dir, "result/output-stacked.tif"), 10, 5 + star.x - Math.round(star.x), 5 + star.y - Math.round(star.y));
	}

	@Test
	void detectedCropOfStackInputDir() throws IOException {
		File aligns = new File(dir, "aligns");
		for (int i = 0; i < 2; i++) {
			FloatRasImage image = new FloatRasImage(64, 64);
			for (int y = 0; y < 64; y++) {
				for (int x = 0; x < 64; x++) {
					// A disc of 0.9 with radius under 6 at (30, 20), a lone 0.3 pixel at (50, 50)
					// under the 0.5 threshold, and a 0.05 background.
					float value = Math.hypot(x - 30, y - 20) < 6 ? 0.9f : (x == 50 && y == 50 ? 0.3f : 0.05f);
					image.setRGBFloat(x, y, new RGBFloat(value, value, value));
				}
			}
			StarField.write(new File(aligns, "d" + i + ".tif"), image);
		}
		CropConfig cropConfig = new CropConfig().cropType(CropType.DETECTED_CENTER_RADIUS).center(30, 20).minPixelBrightness(0.5f);

		// base.tif is never written; the run is expected to succeed from the two frames in aligns
		// alone, giving a 12-pixel square with the disc at 6, 6.
		assertTrue(ImageProcess.doImageProcess(new ImageProcessConfig(new File(dir, "base.tif")).crop(cropConfig).stack()));

		assertCentred(new File(dir, "result/output-stacked.tif"), 12, 6, 6);
	}

	/**
	 * Checks the square size and that the brightest centroid lies within 0.3 pixel of x, y.
	 */
	private static void assertCentred(File file, int size, double x, double y) {
		CachedImage image = new CachedImage(file);
		RasImageRead ras = image.getRasImageRead();
		assertEquals(size, ras.getWidth());
		assertEquals(size, ras.getHeight());
		Centroid brightest = new CentroidsAnalyzer(image, 0.5f).centroidsSortedScoreDesc().get(0);
		assertEquals(x, brightest.x, 0.3);
		assertEquals(y, brightest.y, 0.3);
	}

}
