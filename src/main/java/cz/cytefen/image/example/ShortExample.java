package cz.cytefen.image.example;

import cz.cytefen.image.AligmentType;
import cz.cytefen.image.ImageProcess;
import cz.cytefen.image.ImageProcessConfig;
import cz.cytefen.image.colorcorrect.ValueToChannelColorCorrecter;

import java.io.File;
import java.util.List;

/**
 * Aligns the images beside the base file given as the first argument, stacks them, makes an
 * animation and moves the stack's brightness into the red channel.
 */
public class ShortExample {

	public static void main(String[] args) {
		// Without an argument, args[0] throws ArrayIndexOutOfBoundsException.
		ImageProcessConfig config = new ImageProcessConfig(new File(args[0]))
				.align(AligmentType.MULTI)
				.stack()
				.animate()
				.postTransformers(List.of(new ValueToChannelColorCorrecter(0)));
		ImageProcess.doImageProcess(config);
	}

}
