/*
 * Pairs a raster image with the file it came from; the one-argument constructor leaves the file
 * null, so getInFile can return null.
 */
package cz.cytefen.image.ras;

import java.io.File;

public class RasImagePack {
	private RasImage rasImage;
	private File inFile;

	public RasImagePack(RasImage rasImage, File inFile) {
		this.rasImage = rasImage;
		this.inFile = inFile;
	}

	public RasImagePack(RasImage rasImage) {
		this.rasImage = rasImage;
	}

	public RasImage getRasImage() {
		return rasImage;
	}

	public File getInFile() {
		return inFile;
	}


}
