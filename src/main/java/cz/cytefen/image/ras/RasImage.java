package cz.cytefen.image.ras;

/**
 * Raster image with get and set immediate
 */
public interface RasImage extends RasImageRead, RasImageWrite {

}
