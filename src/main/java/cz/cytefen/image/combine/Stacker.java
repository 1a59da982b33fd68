/*
 * Contract for combining a list of cached images into a single cached image, given a file.
 */
package cz.cytefen.image.combine;

import cz.cytefen.image.util.CachedImage;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Stacks images into one
 */
public interface Stacker {
	CachedImage stack(List<CachedImage> images, File file) throws IOException;
}
