/*
 * Keeps all pixels in one float array, four entries per pixel in red, green, blue, alpha order,
 * with rows stored one after another. A new image is all zeros, which is transparent black.
 */
package cz.cytefen.image.ras;

/**
 * In-memory raster keeping red, green, blue and alpha of each pixel as floats.
 */
public class FloatRasImage implements RasImage {
	private final int width;
	private final int height;
	private final float[] data;

	public FloatRasImage(int width, int height) {
		this.width = width;
		this.height = height;
		this.data = new float[width * height * 4];
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public RGBFloat getRGBFloat(int x, int y) {
		// With a width of 10, pixel (2, 1) starts at (1 * 10 + 2) * 4 = 48; the returned RGBFloat
		// is a new object, not a view into the data.
		int i = (y * width + x) * 4;
		return new RGBFloat(data[i], data[i + 1], data[i + 2], data[i + 3]);
	}

	@Override
	public void setRGBFloat(int x, int y, RGBFloat rgb) {
		int i = (y * width + x) * 4;
		data[i] = rgb.red;
		data[i + 1] = rgb.green;
		data[i + 2] = rgb.blue;
		data[i + 3] = rgb.alpha;
	}

}
