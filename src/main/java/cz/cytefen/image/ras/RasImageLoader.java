/*
 * Contract for loading a file as a raster image, and for listing the supported formats.
 */
package cz.cytefen.image.ras;

import java.io.File;
import java.io.IOException;
import java.util.Set;

public interface RasImageLoader {
	RasImage getRasImage(File fileIn) throws IOException;

	Set<String> getSupportedFormats();
}
