package cz.cytefen.image.centroid;

import cz.cytefen.image.util.ImPointInt;

import java.util.List;

/**
 * One bright object: its brightness-weighted centre, total brightness and pixels.
 */
public class Centroid {
	/**
	 * Sub-pixel coordinates, in pixels of the analyzed image.
	 */
	public double x;
	public double y;
	/** Total brightness of the object's pixels */
	public float score;
	/** Order of finding */
	public int number;
	/**
	 * Stays empty for a centroid made only as a crop center.
	 */
	public List<ImPointInt> pixels = List.of();

	public Centroid(double x, double y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public String toString() {
		return "#" + number + " [" + x + ", " + y + "] score " + score;
	}

}
