/*
 * Moves each pixel's summed colour into one chosen channel and zeroes the other two; init must
 * store the source image before transform reads it.
 */
package cz.cytefen.image.colorcorrect;

import cz.cytefen.image.ras.RGBFloat;
import cz.cytefen.image.ras.RasImageRead;

public class ValueToChannelColorCorrecter implements ColorCorrecter {
	private RasImageRead rasImage;
	private int channel;
	
	/**
	 * Channel to map final value to
	 * @param channel channel to move value to. 0 - red, 1 - green, 2 - blue
	 */
	public ValueToChannelColorCorrecter(int channel) {
		this.channel = channel;
	}
	
	@Override
	public void init(RasImageRead rasImage) {
		this.rasImage = rasImage;
	}

	@Override
	public RGBFloat transform(int x, int y) {
		RGBFloat rgbFloat = rasImage.getRGBFloat(x, y);
		// For example, 0.5 + 0.4 + 0.3 gives 1.2, which Math.min below caps at 1.
		float value = rgbFloat.red + rgbFloat.green + rgbFloat.blue;
		if (channel == 0) {
			return new RGBFloat(Math.min(1, value), 0f, 0f);
		} else if (channel == 1) {
			return new RGBFloat(0f, Math.min(1, value), 0f);
		} else if (channel == 2) {
			return new RGBFloat(0f, 0f, Math.min(1, value));
		} else {
			// A channel outside 0 to 2 fails here, once per pixel, not in the constructor.
			throw new IllegalStateException("Wrong channel");
		}
	}
	
}
