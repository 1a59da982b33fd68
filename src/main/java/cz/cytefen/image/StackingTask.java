package cz.cytefen.image;

import cz.cytefen.image.util.CachedImage;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class StackingTask {

	/**
	 * Combines the images into the file using the config's stacker.
	 */
	public static CachedImage stack(List<CachedImage> images, File file, StackingConfig stackingConfig) throws IOException {
		// What runs, and what an empty list does, depend wholly on the configured stacker.
		return stackingConfig.getStacker().stack(images, file);
	}

}
