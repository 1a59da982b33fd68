/*
 * Writes each cached image as one frame of an animated GIF, using the first GIF writer that
 * ImageIO finds. Every frame is converted to an 8-bit RGB image and gets its own metadata. That
 * metadata holds a graphic control block with the configured display delay and a NETSCAPE
 * application block that sets an endless loop. prepareWriteSequence has to come before the frames
 * and endWriteSequence after them. The writer is disposed even when writing fails, and an
 * interrupt between frames aborts with ProcessInterruptedException.
 */
package cz.cytefen.image;

import cz.cytefen.image.exception.ProcessInterruptedException;
import cz.cytefen.image.ras.RasImageFactory;
import cz.cytefen.image.util.CachedImage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes the images as frames of a looping animated GIF.
 */
public class AnimCreationTask {
	private static final String GIF_METADATA_FORMAT = "javax_imageio_gif_image_1.0";

	public static void animate(List<CachedImage> images, File file, AnimCreationConfig config) throws IOException {
		// getAbsoluteFile is needed because a bare relative name has no parent, and getParentFile
		// would then return null.
		file.getAbsoluteFile().getParentFile().mkdirs();
		// The stream writes over an existing file without shortening it
		file.delete();
		// Iterator.next throws NoSuchElementException when no GIF writer is registered.
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		try (ImageOutputStream output = ImageIO.createImageOutputStream(file)) {
			writer.setOutput(output);
			writer.prepareWriteSequence(null);
			for (CachedImage image : images) {
				if (Thread.interrupted()) {
					throw new ProcessInterruptedException();
				}
				// false selects the 8-bit path, which packs channels into a TYPE_INT_RGB image
				// through getRGB.
				BufferedImage frame = RasImageFactory.toBufferedImage(image.getRasImageRead(), false);
				// The custom tree is merged into the writer's default metadata for this frame's
				// image type instead of replacing it.
				IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(frame), null);
				IIOMetadataNode root = new IIOMetadataNode(GIF_METADATA_FORMAT);
				IIOMetadataNode control = new IIOMetadataNode("GraphicControlExtension");
				control.setAttribute("disposalMethod", "none");
				control.setAttribute("userInputFlag", "FALSE");
				control.setAttribute("transparentColorFlag", "FALSE");
				control.setAttribute("transparentColorIndex", "0");
				// GIF counts the delay in hundredths of a second
				control.setAttribute("delayTime", Integer.toString(config.getDelay() / 10));
				root.appendChild(control);
				IIOMetadataNode loop = new IIOMetadataNode("ApplicationExtension");
				loop.setAttribute("applicationID", "NETSCAPE");
				loop.setAttribute("authenticationCode", "2.0");
				// Sub-block 1 with loop count 0: repeat forever
				loop.setUserObject(new byte[] { 1, 0, 0 });
				IIOMetadataNode extensions = new IIOMetadataNode("ApplicationExtensions");
				extensions.appendChild(loop);
				root.appendChild(extensions);
				metadata.mergeTree(GIF_METADATA_FORMAT, root);
				writer.writeToSequence(new IIOImage(frame, null, metadata), null);
			}
			writer.endWriteSequence();
		} finally {
			writer.dispose();
		}
	}

}
