/*
 * Finds bright objects in one cached image. It flood-fills 8-connected pixels whose brightness is
 * at least the minimum. Each group with enough pixels becomes a Centroid with a weighted center, a
 * total-brightness score and its pixel list. The search runs lazily on the first call to
 * centroids(), and the result is kept, sorted by score descending, for every later call.
 * centroidsSortedScoreDesc returns a new list each time, while width and height are read from the
 * image on each call.
 */
package cz.cytefen.image.centroid;

import cz.cytefen.image.ras.RasImageRead;
import cz.cytefen.image.util.CachedImage;
import cz.cytefen.image.util.ImPointInt;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds bright objects: touching pixels whose brightness reaches the minimum.
 */
public class CentroidsAnalyzer {
	/** Brightness of a pixel: the mean of its channels */
	public static final PixelScore BRIGHTNESS = rgb -> (rgb.red + rgb.green + rgb.blue) / 3f;

	private final CachedImage cachedImage;
	private final float minPixelBrightness;
	private final int minPixelsNumber;
	/** Sorted by score descending */
	private Set<Centroid> centroids;

	public CentroidsAnalyzer(CachedImage cachedImage, float minPixelBrightness, int minPixelsNumber) {
		this.cachedImage = cachedImage;
		this.minPixelBrightness = minPixelBrightness;
		this.minPixelsNumber = minPixelsNumber;
	}

	public CentroidsAnalyzer(CachedImage cachedImage, float minPixelBrightness) {
		// A minimum size of 1 keeps every group, even single pixels.
		this(cachedImage, minPixelBrightness, 1);
	}

	public Set<Centroid> centroids() {
		if (centroids == null) {
			List<Centroid> found = findCentroids(cachedImage.getRasImageRead());
			// List.sort is stable, so centroids with equal scores keep their discovery order.
			found.sort(Comparator.comparing((Centroid centroid) -> centroid.score).reversed());
			centroids = new LinkedHashSet<>(found);
		}
		return centroids;
	}

	public List<Centroid> centroidsSortedScoreDesc() {
		return new ArrayList<>(centroids());
	}

	public int getWidth() {
		return cachedImage.getRasImageRead().getWidth();
	}

	public int getHeight() {
		return cachedImage.getRasImageRead().getHeight();
	}

	/**
	 * Brightness of every pixel, row by row.
	 */
	public static float[] brightness(RasImageRead image) {
		float[] brightness = new float[image.getWidth() * image.getHeight()];
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				// With a width of 100, pixel (3, 2) lands at index 203.
				brightness[y * image.getWidth() + x] = BRIGHTNESS.brightness(image.getRGBFloat(x, y));
			}
		}
		return brightness;
	}

	private List<Centroid> findCentroids(RasImageRead image) {
		int width = image.getWidth();
		int height = image.getHeight();
		float[] brightness = brightness(image);
		boolean[] visited = new boolean[width * height];
		List<Centroid> found = new ArrayList<>();
		// Row-by-row scan; the visited flags put each pixel into at most one object.
		for (int start = 0; start < brightness.length; start++) {
			// Brightness exactly equal to the minimum still counts as part of an object.
			if (visited[start] || brightness[start] < minPixelBrightness) {
				continue;
			}
			// Flood fill over the 8 neighbours
			List<ImPointInt> pixels = new ArrayList<>();
			Deque<ImPointInt> open = new ArrayDeque<>();
			// Marking on push rather than pop queues each pixel only once, even when several
			// neighbours reach it.
			visited[start] = true;
			// Index back to coordinates: with a width of 100, index 203 gives (3, 2).
			open.push(new ImPointInt(start % width, start / width));
			double sumX = 0;
			double sumY = 0;
			double sumWeight = 0;
			float score = 0;
			while (!open.isEmpty()) {
				ImPointInt pixel = open.pop();
				pixels.add(pixel);
				float pixelBrightness = brightness[pixel.y * width + pixel.x];
				// Weighted by the brightness above the minimum, so a pixel crossing the minimum
				// barely moves the centre; MIN_NORMAL keeps a sum of weights above zero.
				double weight = pixelBrightness - minPixelBrightness + Float.MIN_NORMAL;
				sumX += pixel.x * weight;
				sumY += pixel.y * weight;
				sumWeight += weight;
				score += pixelBrightness;
				// Bounds are clamped at the image edges; the pixel itself falls inside the loop
				// but is already visited.
				for (int ny = Math.max(0, pixel.y - 1); ny <= Math.min(height - 1, pixel.y + 1); ny++) {
					for (int nx = Math.max(0, pixel.x - 1); nx <= Math.min(width - 1, pixel.x + 1); nx++) {
						int index = ny * width + nx;
						if (!visited[index] && brightness[index] >= minPixelBrightness) {
							visited[index] = true;
							open.push(new ImPointInt(nx, ny));
						}
					}
				}
			}
			// Rejected groups stay visited, so their pixels are never rescanned as part of another
			// object.
			if (pixels.size() >= minPixelsNumber) {
				// With minimum 0.5, pixels at x 10 (brightness 0.7) and x 11 (brightness 0.5)
				// weigh about 0.2 and nearly 0, so the center x is about 10.0.
				Centroid centroid = new Centroid(sumX / sumWeight, sumY / sumWeight);
				centroid.score = score;
				// Numbers are 1-based over kept objects in finding order, assigned before sorting,
				// so they differ from the sorted position.
				centroid.number = found.size() + 1;
				centroid.pixels = pixels;
				found.add(centroid);
			}
		}
		return found;
	}

}
