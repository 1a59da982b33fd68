package cz.cytefen.image.util;

import cz.cytefen.image.ras.RGBFloat;
import cz.cytefen.image.ras.RGBPix;

public class RGBPixUtil {

	/**
	 * Rounds each channel to 0 - 255 and clamps it there.
	 */
	public static RGBPix toRGBPix(RGBFloat rgb) {
		return new RGBPix(toByte(rgb.red), toByte(rgb.green), toByte(rgb.blue));
	}

	private static int toByte(float value) {
		// Example: 0.5 gives 128 (127.5 rounded up); -0.1 gives 0 and 1.2 gives 255.
		return Math.max(0, Math.min(255, Math.round(value * 255f)));
	}

}
