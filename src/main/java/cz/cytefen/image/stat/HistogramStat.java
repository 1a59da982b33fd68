package cz.cytefen.image.stat;

import cz.cytefen.image.centroid.CentroidsAnalyzer;
import cz.cytefen.image.ras.RasImageRead;

import java.util.Arrays;

public class HistogramStat {

	/**
	 * The brightness below which the given fraction of the pixels lie. Example: 0.5 gives the
	 * median.
	 */
	public static float invCdfValueFloat(RasImageRead image, float fraction) {
		float[] values = CentroidsAnalyzer.brightness(image);
		Arrays.sort(values);
		// Fraction 1 would index past the end: with 10 values it gives 10, clamped to 9.
		int index = Math.min(values.length - 1, (int) (fraction * values.length));
		return values[index];
	}

}
