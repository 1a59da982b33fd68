/*
 * Mutable pixel with public fields; the three-argument constructor makes it opaque with an alpha
 * of 1.
 */
package cz.cytefen.image.ras;

/**
 * Pixel with channels from 0 to 1.
 */
public class RGBFloat {
	public float red;
	public float green;
	public float blue;
	public float alpha;

	public RGBFloat(float red, float green, float blue) {
		this(red, green, blue, 1f);
	}

	public RGBFloat(float red, float green, float blue, float alpha) {
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.alpha = alpha;
	}

}
