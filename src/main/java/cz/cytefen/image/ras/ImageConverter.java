/*
 * Contract for converting an image file into another file, and for listing the supported formats.
 */
package cz.cytefen.image.ras;

import java.io.File;
import java.io.IOException;
import java.util.Set;

public interface ImageConverter {

	void convert(File inFile, File outFile) throws IOException;

	Set<String> getSupportedFormats();

}
