package cz.cytefen.image.util;

import cz.cytefen.image.ras.RasImageFactory;
import cz.cytefen.image.ras.RasImageRead;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

public class ImFilesUtil {
	/**
	 * Formats written with 16 bits per channel; any other extension gets 8 bits, or is switched to
	 * tif by replaceTo16bitFormatWhenNeeded.
	 */
	private static final Set<String> FORMATS_16BIT = Set.of("tif", "tiff", "png");

	/**
	 * Image files of the directory in name order; empty when it does not exist.
	 */
	public static List<CachedImage> filesListCached(File dir) {
		return filesListCached(dir, null);
	}

	/**
	 * Image files of the directory in name order without baseFile; a null directory is the
	 * working directory.
	 */
	public static List<CachedImage> filesListCached(File dir, File baseFile) {
		List<CachedImage> result = new ArrayList<>();
		// listFiles gives null when the directory does not exist or can't be listed; the result is
		// then empty.
		File[] files = (dir == null ? new File(".") : dir).listFiles();
		if (files == null) {
			return result;
		}
		// Name order gives the frames a fixed order.
		Arrays.sort(files);
		List<String> readableFormats = Arrays.asList(ImageIO.getReaderFileSuffixes());
		for (File file : files) {
			// Both paths are made absolute and normalized, so "./f0.tif" still matches baseFile
			// "f0.tif".
			if (file.isFile() && readableFormats.contains(getFormat(file).toLowerCase())
					&& (baseFile == null || !file.getAbsoluteFile().toPath().normalize()
							.equals(baseFile.getAbsoluteFile().toPath().normalize()))) {
				result.add(new CachedImage(file));
			}
		}
		return result;
	}

	/**
	 * Example: "a.tif" gives "tif", a name without a dot gives "".
	 */
	public static String getFormat(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	public static String getNameWithoutFormat(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? name : name.substring(0, dot);
	}

	/**
	 * Example: "x.jpg" gives "x.tif", "x.png" stays.
	 */
	public static File replaceTo16bitFormatWhenNeeded(File file) {
		if (FORMATS_16BIT.contains(getFormat(file).toLowerCase())) {
			return file;
		}
		return new File(file.getParentFile(), getNameWithoutFormat(file) + ".tif");
	}

	/**
	 * Writes in the format of the extension, 16 bits per channel where the format holds it, else 8.
	 * Missing parent folders are created.
	 */
	public static void saveBestQualityImage(File file, RasImageRead rasImage) throws IOException {
		// getAbsoluteFile so a bare file name still has a parent folder to create.
		file.getAbsoluteFile().getParentFile().mkdirs();
		String format = getFormat(file).toLowerCase();
		// ImageIO.write returns false instead of throwing when no writer takes the format.
		if (!ImageIO.write(RasImageFactory.toBufferedImage(rasImage, FORMATS_16BIT.contains(format)), format, file)) {
			throw new IOException("No writer for format " + format + " of " + file);
		}
	}

}
