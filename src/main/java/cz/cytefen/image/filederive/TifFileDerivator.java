/*
 * Puts the input's name, with the tif extension, into the directory given as the second argument;
 * the input's own directory is ignored.
 */
package cz.cytefen.image.filederive;

import cz.cytefen.image.util.ImFilesUtil;

import java.io.File;

/**
 * Example: /in/a.jpg and /out give /out/a.tif.
 */
public class TifFileDerivator implements FileDerivator {

	@Override
	public File derive(File fileIn, File fileFrom) {
		return new File(fileFrom, ImFilesUtil.getNameWithoutFormat(fileIn) + "." + getOutputFormat());
	}

	@Override
	public String getOutputFormat() {
		return "tif";
	}

}
