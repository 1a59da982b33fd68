/*
 * init must be called first with the source and an affine map from output to source coordinates.
 * transform maps each output pixel into the source. It then blends the four surrounding pixels by
 * their fractional distances.
 */
package cz.cytefen.image.resample;

import cz.cytefen.image.ras.RGBFloat;
import cz.cytefen.image.ras.RasImageRead;

import org.torretix.statis.affine.AffineElements;
import org.torretix.statis.entity.Coordinate;

/**
 * Samples the source between its four nearest pixels; outside the source it gives transparent
 * black.
 */
public class BilinearResampler implements Resampler {
	private RasImageRead image;
	private AffineElements affineElements;

	@Override
	public void init(RasImageRead image, AffineElements affineElements) {
		this.image = image;
		this.affineElements = affineElements;
	}

	@Override
	public RGBFloat transform(int x, int y) {
		Coordinate source = affineElements.transform(x, y);
		// The bounds include the last row and column, so a point exactly at width - 1 is still
		// sampled.
		if (source.x < 0 || source.y < 0 || source.x > image.getWidth() - 1 || source.y > image.getHeight() - 1) {
			return TRANS_BLACK_RGB;
		}
		// Truncation equals floor here, because negative coordinates were rejected above.
		int x0 = (int) source.x;
		int y0 = (int) source.y;
		// Clamped so the last row or column stays in range; fx or fy is 0 there, which gives the
		// clamped neighbour no weight.
		int x1 = Math.min(x0 + 1, image.getWidth() - 1);
		int y1 = Math.min(y0 + 1, image.getHeight() - 1);
		float fx = (float) (source.x - x0);
		float fy = (float) (source.y - y0);
		RGBFloat p00 = image.getRGBFloat(x0, y0);
		RGBFloat p10 = image.getRGBFloat(x1, y0);
		RGBFloat p01 = image.getRGBFloat(x0, y1);
		RGBFloat p11 = image.getRGBFloat(x1, y1);
		return new RGBFloat(mix(p00.red, p10.red, p01.red, p11.red, fx, fy),
				mix(p00.green, p10.green, p01.green, p11.green, fx, fy),
				mix(p00.blue, p10.blue, p01.blue, p11.blue, fx, fy),
				mix(p00.alpha, p10.alpha, p01.alpha, p11.alpha, fx, fy));
	}

	private static float mix(float v00, float v10, float v01, float v11, float fx, float fy) {
		// With v00 = v01 = 0, v10 = v11 = 1, fx = 0.25 and fy = 0.5, the result is 0.25 * 0.5 +
		// 0.25 * 0.5 = 0.25; whole-pixel points give v00 exactly.
		return (v00 * (1 - fx) + v10 * fx) * (1 - fy) + (v01 * (1 - fx) + v11 * fx) * fy;
	}

}
