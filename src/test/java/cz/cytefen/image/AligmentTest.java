/*
 * Checks alignment of generated star-field frames, both in a whole ImageProcess run for each
 * alignment type and through MultiAlignEngine and MultiAligmentTask directly. Each test writes its
 * frames with StarField into a fresh temporary folder, aligns them, and judges the result by star
 * offsets, by the UnableAlignException message or by printed text.
 */
package cz.cytefen.image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.cytefen.image.align.MultiAlignEngine;
import cz.cytefen.image.align.UnableAlignException;
import cz.cytefen.image.util.CachedImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

class AligmentTest {
	@TempDir
	File dir;

	/**
	 * With zero stars the StarField loop adds none, so the frame is only background noise of 0.05
	 * to 0.07 and has no stars to match.
	 */
	private File noise(String name) throws IOException {
		return StarField.write(new File(dir, name), new StarField(2, 0).frame(0, 0, 0, 0, 13));
	}

	@ParameterizedTest
	@EnumSource(AligmentType.class)
	void alignsFramesOntoBaseAndSkipsNoise(AligmentType aligmentType) throws IOException {
		File base = StarField.writeFrames(dir);
		// In name order f1n.tif falls between f1.tif and f2.tif, so the run has to pass over it
		// and still align f2.
		noise("f1n.tif");

		assertTrue(ImageProcess.doImageProcess(new ImageProcessConfig(base).align(aligmentType)));

		// Only the three star frames, the base among them, are expected in aligns.
		String[] aligned = new File(dir, "aligns").list();
		Arrays.sort(aligned);
		assertEquals(List.of("f0.tif", "f1.tif", "f2.tif"), Arrays.asList(aligned));
		assertTrue(StarField.maxStarOffset(base, new File(dir, "aligns/f1.tif")) < 0.3);
		assertTrue(StarField.maxStarOffset(base, new File(dir, "aligns/f2.tif")) < 0.3);
	}

	@Test
	void pairAlignsOrThrows() throws Exception {
		File base = StarField.writeFrames(dir);
		File output = new File(dir, "out/f1.png");

		MultiAlignEngine.align(new CachedImage(base), new CachedImage(new File(dir, "f1.tif")), output);

		assertTrue(StarField.maxStarOffset(base, output) < 0.3);
		// The noise frame has no stars to pair, so the engine is expected to throw.
		assertThrows(UnableAlignException.class,
				() -> MultiAlignEngine.align(new CachedImage(base), new CachedImage(noise("n.tif")), output));
	}

	@Test
	void minRoundnessSkipsTrailedFrame() throws IOException {
		File base = StarField.writeFrames(dir);
		// The same stars are shifted by 1, 1 and each is smeared 8 pixels along x, so they are
		// long rather than round.
		File trailed = StarField.write(new File(dir, "t.tif"), new StarField(1, 30).frame(1, 1, 0, 8, 11));
		MultiAligmentConfig config = new MultiAligmentConfig().minRoundness(0.6f);

		UnableAlignException e = assertThrows(UnableAlignException.class,
				() -> MultiAlignEngine.align(new CachedImage(base), new CachedImage(trailed), new File(dir, "out.tif"), config));
		assertEquals("Trailing - skipped", e.getMessage());
	}

	@Test
	void chainPrintsPeriodicErrorPeakToPeak() throws Exception {
		StarField field = new StarField(1, 30);
		for (int i = 0; i < 4; i++) {
			StarField.write(new File(dir, "f" + i + ".tif"), field.frame(i, i, 0, 0, 10 + i));
		}
		PrintStream out = System.out;
		// System.out goes to a buffer and is put back in finally, so later tests print normally
		// even if alignImages throws.
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			MultiAligmentTask.alignImages(dir, new File(dir, "aligns"));
		} finally {
			System.setOut(out);
		}
		// The centre drifts 1, 2 and 3 pixels along both axes, all one way
		String peakToPeak = printed.toString().replaceAll("(?s).*Periodic error peak to peak: (\\S+).*", "$1");
		assertEquals(2 * Math.sqrt(2), Double.parseDouble(peakToPeak), 0.1);
	}

	@Test
	void nothingToAlignWithOneFile() throws IOException {
		// One image leaves nothing beside the base.
		noise("n.tif");

		UnableAlignException e = assertThrows(UnableAlignException.class,
				() -> MultiAligmentTask.alignImages(dir, new File(dir, "aligns")));
		assertEquals("Nothing to align", e.getMessage());
	}

}
