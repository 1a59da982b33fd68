/*
 * Fluent settings for cropping, where each setter returns this so calls can chain, and
 * CroppingTask reads the values back through the getters.
 */
package cz.cytefen.image;

/**
 * Settings of cropping every image to the same square around a center.
 */
public class CropConfig {
	private CropType cropType = CropType.MANUAL_CENTER_RADIUS;
	
	/**
	 * Center of the crop in pixels of the first image; x and y both default to 0.
	 */
	private double x;
	
	private double y;
	
	/** Used by MANUAL_CENTER_RADIUS */
	private int radius;
	
	/** Used by DETECTED_CENTER_RADIUS */
	private float minPixelBrightness = 0.5f;
	
	public CropConfig cropType(CropType cropType) {
		this.cropType = cropType;
		return this;
	}
	
	public CropConfig center(double x, double y) {
		this.x = x;
		this.y = y;
		return this;
	}
	
	public CropConfig radius(int radius) {
		this.radius = radius;
		return this;
	}
	
	public CropConfig minPixelBrightness(float minPixelBrightness) {
		this.minPixelBrightness = minPixelBrightness;
		return this;
	}

	public CropType getCropType() {
		return cropType;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public int getRadius() {
		return radius;
	}

	public float getMinPixelBrightness() {
		return minPixelBrightness;
	}
	
}
