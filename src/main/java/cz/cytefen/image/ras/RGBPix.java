package cz.cytefen.image.ras;

/**
 * 8-bit pixel with channels from 0 to 255.
 */
public class RGBPix {
	public int red;
	public int green;
	public int blue;

	/**
	 * Holds no alpha; values are stored as given, without clamping.
	 */
	public RGBPix(int red, int green, int blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

}
