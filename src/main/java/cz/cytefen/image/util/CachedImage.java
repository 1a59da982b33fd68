package cz.cytefen.image.util;

import cz.cytefen.image.ras.RasImageFactory;
import cz.cytefen.image.ras.RasImageRead;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/**
 * Image file whose raster is read on first use and kept.
 */
public class CachedImage {
	private final File file;
	/**
	 * Null until the first getRasImageRead, which reads the file once and keeps the raster.
	 */
	private RasImageRead rasImageRead;

	public CachedImage(File file) {
		this.file = file;
	}

	/**
	 * For an image already written to the file.
	 */
	public CachedImage(File file, RasImageRead rasImageRead) {
		this.file = file;
		this.rasImageRead = rasImageRead;
	}

	/**
	 * Saves in best quality; a failure is unchecked.
	 */
	public static CachedImage saveAndCache(File file, RasImageRead rasImageRead) {
		try {
			ImFilesUtil.saveBestQualityImage(file, rasImageRead);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return new CachedImage(file, rasImageRead);
	}

	/**
	 * @throws IllegalStateException when the file can't be read as an image
	 */
	public RasImageRead getRasImageRead() {
		if (rasImageRead == null) {
			try {
				BufferedImage image = ImageIO.read(file);
				// ImageIO.read gives null rather than throwing when no installed reader knows the
				// format.
				if (image == null) {
					throw new IllegalStateException("Unknown image format of " + file);
				}
				// Kept only after a successful read, so a failed read is tried again on the next
				// call.
				rasImageRead = RasImageFactory.toRasImage(image);
			} catch (IOException e) {
				throw new IllegalStateException("Unable to read " + file + ": " + e.getMessage(), e);
			}
		}
		return rasImageRead;
	}

	public File getFile() {
		return file;
	}

	@Override
	public String toString() {
		return file.toString();
	}

}
