package cz.cytefen.image.ras;

/**
 * Raster image with set immediate
 */
public interface RasImageWrite {
	/**
	 * Channels run from 0 to 1; each raster converts them to its own storage.
	 */
	void setRGBFloat(int x, int y, RGBFloat rgb);
}
