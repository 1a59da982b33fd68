/*
 * Checks GIF animation and pixel post-processing through ImageProcess, plus a default run of main.
 * Animated output is read back with the standard GIF reader and its javax_imageio_gif_image_1.0
 * metadata tree; post-processed output is compared pixel by pixel with the stacked image it came
 * from.
 */
package cz.cytefen.image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.cytefen.image.colorcorrect.ValueToChannelColorCorrecter;
import cz.cytefen.image.postprocess.PixelTransformer;
import cz.cytefen.image.ras.RGBFloat;
import cz.cytefen.image.ras.RasImageRead;
import cz.cytefen.image.util.CachedImage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AnimPostprocessTest {
	@TempDir
	File dir;

	@Test
	void animateWritesLoopingGifFramesInOrder() throws IOException {
		File base = StarField.writeFrames(dir);
		// The first run aligns and writes result/output-anim.gif with a 200 ms delay; the second
		// only animates the frames already in aligns, into anim.png.
		assertTrue(ImageProcess.doImageProcess(new ImageProcessConfig(base).align(AligmentType.MULTI).animate(new AnimCreationConfig().delay(200))));
		// Not a gif name: only a warning
		assertTrue(ImageProcess.doImageProcess(new ImageProcessConfig(base).animate().animateOutputFile("anim.png")));

		for (File gif : List.of(new File(dir, "result/output-anim.gif"), new File(dir, "anim.png"))) {
			// Both files are read with the GIF reader, so anim.png is expected to hold GIF data
			// despite its name.
			try (ImageInputStream input = ImageIO.createImageInputStream(gif)) {
				ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
				reader.setInput(input);
				// getNumImages(true) scans the whole stream; one frame is expected for each
				// aligned image.
				assertEquals(3, reader.getNumImages(true));
				IIOMetadataNode root = (IIOMetadataNode) reader.getImageMetadata(0).getAsTree("javax_imageio_gif_image_1.0");
				// The NETSCAPE application extension carries the loop count; byte 1 of its data is
				// the low byte of that count, and a count of zero loops forever.
				IIOMetadataNode loop = (IIOMetadataNode) root.getElementsByTagName("ApplicationExtension").item(0);
				assertEquals("NETSCAPE", loop.getAttribute("applicationID"));
				assertEquals(0, ((byte[]) loop.getUserObject())[1]);
				for (int i = 0; i < 3; i++) {
					root = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
					// GIF delays are in hundredths of a second, so the 200 ms given becomes 20;
					// the second run sets no delay and expects 50.
					String delay = ((IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0)).getAttribute("delayTime");
					assertEquals(gif.getName().endsWith("gif") ? "20" : "50", delay);
					// Aligned frames differ in their transparent black borders
					RasImageRead frame = new CachedImage(new File(dir, "aligns/f" + i + ".tif")).getRasImageRead();
					BufferedImage gifFrame = reader.read(i);
					for (int y = 0; y < StarField.SIZE; y++) {
						for (int x = 0; x < StarField.SIZE; x++) {
							// getRGB packs ARGB, so shifting by 16 and masking gives red as 0 to
							// 255; a difference of up to 4 levels is accepted.
							assertEquals(frame.getRGB(x, y).red, gifFrame.getRGB(x, y) >> 16 & 0xff, 4);
						}
					}
				}
			}
		}
	}

	@Test
	void postprocessColourCorrectsStack() throws IOException {
		File base = StarField.writeFrames(dir);
		// By the checks below, channel 0 receives the sum of the three channels capped at 1, and
		// the other channels become 0.
		PixelTransformer toRed = new ValueToChannelColorCorrecter(0);

		assertTrue(ImageProcess.doImageProcess(new ImageProcessConfig(base).align(AligmentType.MULTI).stack().postTransformers(List.of(toRed))));

		RasImageRead stacked = new CachedImage(new File(dir, "result/output-stacked.tif")).getRasImageRead();
		RasImageRead output = new CachedImage(new File(dir, "result/output.tif")).getRasImageRead();
		for (int x = 0; x < StarField.SIZE; x++) {
			RGBFloat source = stacked.getRGBFloat(x, 64);
			RGBFloat result = output.getRGBFloat(x, 64);
			assertEquals(Math.min(1, source.red + source.green + source.blue), result.red, 1e-4);
			assertEquals(0, result.green + result.blue);
		}
	}

	@Test
	void postprocessAloneAppliesTransformersInOrder() throws IOException {
		File base = StarField.writeFrames(dir);
		// Aligns and stacks first, so the later run, with no align or stack, post-processes the
		// existing output-stacked.tif.
		assertTrue(ImageProcess.doImageProcess(new ImageProcessConfig(base).align(AligmentType.MULTI).stack()));
		// setImage keeps the source image that transform then reads pixel by pixel, swapping red
		// and green.
		PixelTransformer swapRedGreen = new PixelTransformer() {
			private RasImageRead image;

			@Override
			public void setImage(RasImageRead rasImageRead) {
				image = rasImageRead;
			}

			@Override
			public RGBFloat transform(int x, int y) {
				RGBFloat rgb = image.getRGBFloat(x, y);
				return new RGBFloat(rgb.green, rgb.red, rgb.blue);
			}
		};

		File tempDir = new File(System.getProperty("java.io.tmpdir"));
		// Counts files starting with transforming- in the system temp folder before the run, to
		// compare after it.
		int temps = tempDir.list((folder, name) -> name.startsWith("transforming-")).length;

		// Order matters: channel 1 first puts the sum into green and the swap moves it to red; the
		// other way round the sum would end in green.
		assertTrue(ImageProcess.doImageProcess(new ImageProcessConfig(base).postTransformers(List.of(new ValueToChannelColorCorrecter(1), swapRedGreen))));

		// Each transformer's temporary file is deleted
		assertEquals(temps, tempDir.list((folder, name) -> name.startsWith("transforming-")).length);

		RGBFloat source = new CachedImage(new File(dir, "result/output-stacked.tif")).getRasImageRead().getRGBFloat(3, 3);
		RGBFloat result = new CachedImage(new File(dir, "result/output.tif")).getRasImageRead().getRGBFloat(3, 3);
		assertEquals(source.red + source.green + source.blue, result.red, 1e-4);
		assertEquals(0, result.green + result.blue);
	}

	@Test
	void postprocessErrorsEndFalse() throws IOException {
		// A missing base, and a channel index of 3 past the three channels 0 to 2, are each
		// expected to end the run false rather than throw.
		assertFalse(ImageProcess.doImageProcess(new ImageProcessConfig(new File(dir, "missing.tif")).postTransformers(List.of(new ValueToChannelColorCorrecter(0)))));

		File base = StarField.writeFrames(dir);
		assertFalse(ImageProcess.doImageProcess(new ImageProcessConfig(base).align(AligmentType.MULTI).stack().postTransformers(List.of(new ValueToChannelColorCorrecter(3)))));
	}

	@Test
	void defaultRunEndsDone() {
		// Standard output is captured and restored in finally; only its ending is checked.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			ImageProcess.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().endsWith("=== Done ===" + System.lineSeparator()));
	}

}
