package cz.cytefen.image;

import cz.cytefen.image.align.MultiAlignEngine;
import cz.cytefen.image.align.MultiAlignEngine.NearResult;
import cz.cytefen.image.centroid.Centroid;
import cz.cytefen.image.centroid.CentroidsAnalyzer;
import cz.cytefen.image.ras.FloatRasImage;
import cz.cytefen.image.ras.RGBFloat;
import cz.cytefen.image.util.CachedImage;
import cz.cytefen.image.util.ImFilesUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Small star-field frames for the tests: round stars of different brightness on a dark, slightly
 * noisy background.
 */
class StarField {
	static final int SIZE = 128;
	/**
	 * Gaussian width of each star in pixels.
	 */
	private static final double SIGMA = 1.5;

	/** x, y and peak brightness of each star in the base frame */
	final List<double[]> stars = new ArrayList<>();

	StarField(long seed, int count) {
		Random random = new Random(seed);
		while (stars.size() < count) {
			// Stars start at least 6 pixels from each edge, so small shifts keep them inside the
			// frame.
			double x = 6 + random.nextDouble() * (SIZE - 12);
			double y = 6 + random.nextDouble() * (SIZE - 12);
			// Stars are kept more than 14 pixels apart so their profiles don't merge.
			if (stars.stream().allMatch(s -> Math.hypot(s[0] - x, s[1] - y) > 14)) {
				stars.add(new double[] { x, y, 0.7 + random.nextDouble() * 0.3 });
			}
		}
	}

	/**
	 * The stars turned by angle (radians) around the centre, then shifted by dx, dy; a trail
	 * smears each star along x.
	 */
	FloatRasImage frame(double dx, double dy, double angle, double trail, long noiseSeed) {
		Random random = new Random(noiseSeed);
		FloatRasImage image = new FloatRasImage(SIZE, SIZE);
		double c = SIZE / 2.0;
		for (int y = 0; y < SIZE; y++) {
			for (int x = 0; x < SIZE; x++) {
				// Background 0.05 to 0.07; only the noise seed changes it between frames of one
				// field.
				double value = 0.05 + random.nextDouble() * 0.02;
				for (double[] star : stars) {
					// Turned around the centre (64, 64), then shifted.
					double sx = c + Math.cos(angle) * (star[0] - c) - Math.sin(angle) * (star[1] - c) + dx;
					double sy = c + Math.sin(angle) * (star[0] - c) + Math.cos(angle) * (star[1] - c) + dy;
					// The nearest point of the trail from sx to sx + trail
					double rx = x - Math.max(sx, Math.min(sx + trail, x));
					double ry = y - sy;
					// Gaussian of the distance to the trail; a trail of 0 gives a round star.
					value += star[2] * Math.exp(-(rx * rx + ry * ry) / (2 * SIGMA * SIGMA));
				}
				// Clamped to 1 where a star peak plus background would exceed full scale.
				float v = (float) Math.min(1, value);
				image.setRGBFloat(x, y, new RGBFloat(v, v, v));
			}
		}
		return image;
	}

	static File write(File file, FloatRasImage image) throws IOException {
		ImFilesUtil.saveBestQualityImage(file, image);
		return file;
	}

	/**
	 * Three frames turned and shifted a little, f0.tif the base.
	 */
	static File writeFrames(File dir) throws IOException {
		StarField field = new StarField(1, 30);
		StarField.write(new File(dir, "f1.tif"), field.frame(2.3, -1.7, 0.01, 0, 11));
		StarField.write(new File(dir, "f2.tif"), field.frame(-1, 2, 0, 0, 12));
		return StarField.write(new File(dir, "f0.tif"), field.frame(0, 0, 0, 0, 10));
	}

	/**
	 * The largest distance from a star of the base, away from the edges, to the nearest star of
	 * the aligned image.
	 */
	static double maxStarOffset(File base, File aligned) {
		List<Centroid> alignedStars = new CentroidsAnalyzer(new CachedImage(aligned), 0.5f).centroidsSortedScoreDesc();
		double max = 0;
		for (Centroid star : new CentroidsAnalyzer(new CachedImage(base), 0.5f).centroids()) {
			// Stars within 10 pixels of an edge are skipped, as shifts and turns can move them out
			// of the aligned frame.
			if (Math.min(star.x, star.y) > 10 && Math.max(star.x, star.y) < SIZE - 10) {
				NearResult nearest = MultiAlignEngine.findNearestCentroid(star.x, star.y, null, alignedStars, null, null);
				max = Math.max(max, nearest.distance);
			}
		}
		return max;
	}

}
