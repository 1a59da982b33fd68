/*
 * Stores three 16-bit channels per pixel in the inherited raster, scaling floats in 0 to 1 by
 * 65535.
 */
package cz.cytefen.image.ras;

public class RGB3ShortsRasImage extends RasBufImage {

	@Override
	public RGBFloat getRGBFloat(int x, int y) {
		short[] buffer = getPixelValue(x, y);
		// Masking with 0xffff reads each short as unsigned, so a stored -1 becomes 65535, which
		// gives 1.0.
		return new RGBFloat((0xffff & buffer[0]) / 65535f, (0xffff & buffer[1]) / 65535f,
				(0xffff & buffer[2]) / 65535f);
	}

	@Override
	public void setRGBFloat(int x, int y, RGBFloat rgb) {
		setPixelValue(x, y, (short) (rgb.red * 65535f), (short) (rgb.green * 65535f), (short) (rgb.blue * 65535f));
	}

	public void setPixelValue(int x, int y, short r, short g, short b) {
		short data[] = new short[] { r, g, b };
		raster.setDataElements(x, y, data);
	}

	public short[] getPixelValue(int x, int y) {
		short buffer[] = new short[3];
		raster.getDataElements(x, y, buffer);
		return buffer;
	}

}
