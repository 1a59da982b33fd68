package cz.cytefen.image.filederive;

import java.io.File;

/**
 * Helps derive file names keeping crucial stuff
 *
 */
public interface FileDerivator {
	/**
	 * Derives new file
	 */
	File derive(File fileIn, File fileFrom);

	/**
	 * Output file format: FITS, MATLAB, TGA, ...
	 */
	String getOutputFormat();
}
