/*
 * Runs a configured image pipeline in a fixed order. The stages are alignment (single or multi) or
 * loading images from the stack input directory, then cropping, stacking into one image, building
 * an animation, and postprocessing either the stacked image or a file loaded from disk. The cached
 * image list from the first stage feeds crop, stack and animate, and the stacked image feeds
 * postprocess. Caught failures print a message and make the method return false instead of
 * throwing.
 */
package cz.cytefen.image;

import cz.cytefen.image.align.UnableAlignException;
import cz.cytefen.image.exception.ProcessInterruptedException;
import cz.cytefen.image.postprocess.PixelTransformer;
import cz.cytefen.image.ras.RasImageRead;
import cz.cytefen.image.util.CachedImage;
import cz.cytefen.image.util.ImFilesUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ImageProcess {

	/**
	 * Returns true only when every enabled stage finishes. With alignment off, the stack input
	 * directory must already hold the images to use.
	 */
	public static boolean doImageProcess(ImageProcessConfig plan) {
		List<CachedImage> alignedImages = null;
		if (plan.isAligment()) {
			if (plan.getAligmentType() == AligmentType.SINGLE) {
				CachedImage baseCachedImage = new CachedImage(plan.getBaseFile());
				// Thread.interrupted() also clears the interrupt flag, so each check consumes a
				// pending interrupt. These checks between stages let a cancelling caller stop the
				// run early.
				if (Thread.interrupted()) {
					System.out.println("Interrupted");
					return false;
				}
				System.out.println("=== Aligning " + baseCachedImage.getFile() + " with " + plan.getInputFiles().size()
						+ " files ===");
				try {
					// SINGLE aligns every input file against the base image only.
					alignedImages = SingleAligmentTask.align(baseCachedImage, plan.getInputFiles(),
							plan.getAlignOutputDir(), plan.getSingleAligmentConfig());
				} catch (UnableAlignException e) {
					System.out.println(
							"An error occured during aligning" + ((e.getMessage() != null) ? ": " + e.getMessage() : ""));
					return false;
				} catch (IOException e) {
					System.out
							.println("An IO error occured" + ((e.getMessage() != null) ? ": " + e.getMessage() : ""));
					return false;
				} catch (ProcessInterruptedException e) {
					System.out.println("Interrupted");
					return false;
				}
			} else if (plan.getAligmentType() == AligmentType.MULTI) {
				CachedImage baseCachedImage = new CachedImage(plan.getBaseFile());
				if (Thread.interrupted()) {
					System.out.println("Interrupted");
					return false;
				}
				System.out.println("=== Aligning " + baseCachedImage.getFile() + " with " + plan.getInputFiles().size()
						+ " files ===");
				try {
					// MULTI aligns each input against the previously accepted one and chains those
					// transforms back to the base.
					alignedImages = MultiAligmentTask.alignImages(baseCachedImage, plan.getInputFiles(),
							plan.getAlignOutputDir(), plan.getMultiAligmentConfig());
				} catch (UnableAlignException e) {
					System.out.println(
							"An error occured during aligning" + ((e.getMessage() != null) ? ": " + e.getMessage() : ""));
					return false;
				} catch (IOException e) {
					System.out
							.println("An IO error occured" + ((e.getMessage() != null) ? ": " + e.getMessage() : ""));
					return false;
				} catch (ProcessInterruptedException e) {
					System.out.println("Interrupted");
					return false;
				}
			}
		} else {
			// Without alignment, images come from the stack input directory. By default that is
			// the directory alignment writes to, so an earlier aligned run can be restacked.
			alignedImages = ImFilesUtil.filesListCached(plan.getStackInputDir());
		}
		if (plan.isCrop()) {
			// Cropping replaces the list, so stacking and animation both see the cropped images.
			alignedImages = CroppingTask.crop(alignedImages, plan.getCropConfig());
		}
		if (Thread.interrupted()) {
			System.out.println("Interrupted");
			return false;
		}
		CachedImage stackedImage = null;
		if (plan.isStack()) {
			if (alignedImages.size() == 0) {
				System.out.println("No input files to stack");
				return false;
			}
			System.out.println("=== Stacking " + alignedImages.size() + " files ===");
			// ImFilesUtil may change the stack output path to a format that holds 16-bit data, so
			// the saved file name can differ from the configured one.
			File stackFile = ImFilesUtil.replaceTo16bitFormatWhenNeeded(plan.getStackOutputFile());
			try {
				stackedImage = StackingTask.stack(alignedImages, stackFile, plan.getStackingConfig());
			} catch (IOException e) {
				System.out.println("An error occured during stacking" + ((e.getMessage() != null) ? ": " + e.getMessage() : ""));
				return false;
			} catch (ProcessInterruptedException e) {
				System.out.println("Interrupted");
				return false;
			}
		}
		if (plan.isAnimate()) {
			if (alignedImages.size() == 0) {
				System.out.println("No input files to animate");
				return false;
			}
			String format = ImFilesUtil.getFormat(plan.getAnimateOutputFile()).toLowerCase();
			if (!"gif".equals(format)) {
				System.out.println("Output format for animation must be gif");
			}
			System.out.println("=== Making animated video using " + alignedImages.size() + " files ===");
			try {
				AnimCreationTask.animate(alignedImages, plan.getAnimateOutputFile(), plan.getAnimCreationConfig());
			} catch (IOException e) {
				System.out.println("An error occured during creating animated image" + ((e.getMessage() != null) ? ": " + e.getMessage() : ""));
				return false;
			} catch (ProcessInterruptedException e) {
				System.out.println("Interrupted");
				return false;
			}
		}
		if (plan.isPostprocess()) {
			if (stackedImage == null) {
				// When stacking did not run in this call, the image is loaded from the configured
				// postprocess input file, which by default is the default stack output path.
				stackedImage = new CachedImage(plan.getPostprocessInputFile());
			}
			System.out.println("=== Postprocessing " + stackedImage.getFile() + " ===");
			List<PixelTransformer> postTransformers = plan.getPostTransformers();
			try {
				// Transformers run in list order, each on the previous result. An empty list saves
				// the input image unchanged.
				for (PixelTransformer pixelTransformer : postTransformers) {
					// Each transformer is handed the current image before it transforms it.
					pixelTransformer.setImage(stackedImage.getRasImageRead());
					File transformedFile = File.createTempFile("transforming-", ".tiff");
					try {
						stackedImage = PostprocessTask.transformPixels(stackedImage, transformedFile, pixelTransformer);
					} finally {
						// The result stays cached in memory, so its temporary file is no longer needed.
						transformedFile.delete();
					}
				}
				RasImageRead postprocessedImage = stackedImage.getRasImageRead();
				System.out.println("- Saving to " + plan.getPostprocessOutputFile() + " -");
				ImFilesUtil.saveBestQualityImage(plan.getPostprocessOutputFile(), postprocessedImage);
			} catch (IOException | IllegalStateException e) {
				System.out.println(
						"An error occured during postprocess" + ((e.getMessage() != null) ? ": " + e.getMessage() : ""));
				return false;
			}
		}
		System.out.println("=== Done ===");
		return true;
	}
	
	/**
	 * The default config has every stage off, so this only lists the stack input directory and
	 * prints the done message.
	 */
	public static void main(String[] args) {
		//Run using default process
		doImageProcess(new ImageProcessConfig(new File("C:\\temp\\m42\\")));
	}
	
}
