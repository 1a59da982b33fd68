/*
 * Converts between BufferedImage and the project's rasters. toRasImage picks a 16-bit or an 8-bit
 * raster from the bit size of the first color component, and spreads a single grey channel into
 * all three. toBufferedImage goes the other way, either by float copy into a 16-bit sRGB image or
 * by packing 8-bit channels into an int RGB image. copy moves every pixel as an RGBFloat.
 */
package cz.cytefen.image.ras;

import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;

/**
 * Conversions between BufferedImage and the rasters.
 */
public class RasImageFactory {

	/**
	 * False for an image read from an 8-bit file, true for 16-bit and float images.
	 */
	public static boolean isRas16Bit(RasImageRead rasImage) {
		// A float raster also counts as 16-bit, because only the byte raster returns false.
		return !(rasImage instanceof RGB3BytesRasImage);
	}

	/**
	 * Keeps all 16 bits of a 16-bit image; grey images are spread into the three channels.
	 */
	public static RasImage toRasImage(BufferedImage image) {
		ColorModel colorModel = image.getColorModel();
		// Only component 0's size decides; 8 bits or fewer select the byte raster.
		boolean sixteenBit = colorModel.getComponentSize(0) > 8;
		// Palette images are excluded and go through getRGB, which resolves palette indices to
		// colors.
		boolean grey = colorModel.getNumColorComponents() == 1 && !(colorModel instanceof IndexColorModel);
		RasBufImage rasImage = sixteenBit ? new RGB3ShortsRasImage() : new RGB3BytesRasImage();
		rasImage.setImage(sixteenBit ? create16BitImage(image.getWidth(), image.getHeight())
				: new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB));
		Raster raster = image.getRaster();
		for (int y = 0; y < image.getHeight(); y++) {
			for (int x = 0; x < image.getWidth(); x++) {
				if (sixteenBit || grey) {
					int[] pixel = raster.getPixel(x, y, (int[]) null);
					// Grey images copy sample 0 into red, green and blue; 16-bit color samples are
					// copied unscaled.
					rasImage.raster.setPixel(x, y, grey ? new int[] { pixel[0], pixel[0], pixel[0] } : pixel);
				} else {
					int rgb = image.getRGB(x, y);
					// getRGB packs ARGB, so 0xFF8040 unpacks to red 255, green 128 and blue 64,
					// and alpha is dropped.
					rasImage.raster.setPixel(x, y, new int[] { (rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff });
				}
			}
		}
		return rasImage;
	}

	/**
	 * 16 bits per channel, or 8 bits through RasImageRead.getRGB.
	 */
	public static BufferedImage toBufferedImage(RasImageRead rasImage, boolean sixteenBit) {
		int width = rasImage.getWidth();
		int height = rasImage.getHeight();
		if (sixteenBit) {
			RGB3ShortsRasImage shortsImage = new RGB3ShortsRasImage();
			shortsImage.setImage(create16BitImage(width, height));
			copy(rasImage, shortsImage);
			return shortsImage.getImage();
		}
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				RGBPix pix = rasImage.getRGB(x, y);
				// Packs the channels back into one int, so red 255, green 128 and blue 64 give
				// 0xFF8040.
				image.setRGB(x, y, (pix.red << 16) | (pix.green << 8) | pix.blue);
			}
		}
		return image;
	}

	/**
	 * Iterates over the source's size, so the target must be at least as large; the target is
	 * returned for chaining.
	 */
	public static <T extends RasImageWrite> T copy(RasImageRead source, T target) {
		for (int y = 0; y < source.getHeight(); y++) {
			for (int x = 0; x < source.getWidth(); x++) {
				target.setRGBFloat(x, y, source.getRGBFloat(x, y));
			}
		}
		return target;
	}

	private static BufferedImage create16BitImage(int width, int height) {
		// Three unsigned 16-bit sRGB components with no alpha.
		ColorModel colorModel = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), new int[] { 16, 16, 16 },
				false, false, Transparency.OPAQUE, DataBuffer.TYPE_USHORT);
		return new BufferedImage(colorModel, colorModel.createCompatibleWritableRaster(width, height), false, null);
	}

}
