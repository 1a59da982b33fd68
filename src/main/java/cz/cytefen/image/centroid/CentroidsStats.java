package cz.cytefen.image.centroid;

import cz.cytefen.image.util.ImPointInt;

/**
 * Shape statistics of the objects found by an analyzer.
 */
public class CentroidsStats {
	/** Fewer pixels don't show a shape */
	private static final int MIN_MEASURED_PIXELS = 5;

	private final CentroidsAnalyzer analyzer;

	public CentroidsStats(CentroidsAnalyzer analyzer) {
		this.analyzer = analyzer;
	}

	/**
	 * Mean roundness of the objects: the square root of the ratio of the spreads along the minor
	 * and the major axis, 1 for round and toward 0 for trails. Null when no object is large enough.
	 */
	public Float getAvgRoundness() {
		double sum = 0;
		int count = 0;
		for (Centroid centroid : analyzer.centroids()) {
			int n = centroid.pixels.size();
			if (n < MIN_MEASURED_PIXELS) {
				continue;
			}
			double meanX = 0;
			double meanY = 0;
			for (ImPointInt pixel : centroid.pixels) {
				meanX += pixel.x;
				meanY += pixel.y;
			}
			meanX /= n;
			meanY /= n;
			double xx = 0;
			double yy = 0;
			double xy = 0;
			for (ImPointInt pixel : centroid.pixels) {
				xx += (pixel.x - meanX) * (pixel.x - meanX);
				yy += (pixel.y - meanY) * (pixel.y - meanY);
				xy += (pixel.x - meanX) * (pixel.y - meanY);
			}
			// Eigenvalues of the covariance matrix
			double half = (xx + yy) / 2;
			double root = Math.sqrt((xx - yy) * (xx - yy) / 4 + xy * xy);
			// Example: five pixels in a row give yy = xy = 0, root = half, roundness 0; a 3 by 3
			// square gives xx = yy, xy = 0, roundness 1.
			sum += Math.sqrt((half - root) / (half + root));
			count++;
		}
		// Null when every object has fewer than five pixels.
		return count == 0 ? null : (float) (sum / count);
	}

}
