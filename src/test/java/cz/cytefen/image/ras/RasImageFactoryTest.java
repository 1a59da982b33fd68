/*
 * Writes tiny images with ImageIO as 16-bit grey TIFF, 8-bit grey PNG and 8-bit RGB PNG, reads
 * each back through CachedImage, and checks the detected bit depth and pixel values.
 */
package cz.cytefen.image.ras;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.cytefen.image.util.CachedImage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RasImageFactoryTest {

	@TempDir
	File dir;

	private RasImageRead writeAndRead(BufferedImage image, String name) throws IOException {
		File file = new File(dir, name);
		// The format is the text after the first dot, so grey16.tif is written as tif.
		ImageIO.write(image, name.substring(name.indexOf('.') + 1), file);
		return new CachedImage(file).getRasImageRead();
	}

	@Test
	void readsSixteenAndEightBitFiles() throws IOException {
		BufferedImage grey16 = new BufferedImage(2, 2, BufferedImage.TYPE_USHORT_GRAY);
		grey16.getRaster().setSample(1, 1, 0, 12345);
		RasImageRead ras = writeAndRead(grey16, "grey16.tif");
		assertTrue(RasImageFactory.isRas16Bit(ras));
		// 12345 of 65535 comes back as a float; scaling and rounding recovers it, and the grey
		// sample shows in blue too.
		assertEquals(12345, Math.round(ras.getRGBFloat(1, 1).blue * 65535));

		BufferedImage grey8 = new BufferedImage(2, 2, BufferedImage.TYPE_BYTE_GRAY);
		grey8.getRaster().setSample(1, 1, 0, 100);
		ras = writeAndRead(grey8, "grey8.png");
		assertFalse(RasImageFactory.isRas16Bit(ras));
		assertEquals(100, ras.getRGB(1, 1).green);

		BufferedImage rgb8 = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
		// 0x0a141e packs red 10, green 20 and blue 30.
		rgb8.setRGB(1, 1, 0x0a141e);
		RGBPix pix = writeAndRead(rgb8, "rgb8.png").getRGB(1, 1);
		assertEquals(10, pix.red);
		assertEquals(20, pix.green);
		assertEquals(30, pix.blue);
	}

}
