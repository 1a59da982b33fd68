package cz.cytefen.image;

import cz.cytefen.image.filederive.FileDerivator;
import cz.cytefen.image.filederive.TifFileDerivator;
import cz.cytefen.image.resample.BilinearResampler;
import cz.cytefen.image.resample.Resampler;

import java.util.function.Supplier;

/**
 * Settings of alignment. The defaults align a plain star field.
 */
public class MultiAligmentConfig {
	/**
	 * Maps each input to its output file; by default a.jpg becomes a.tif in the output directory.
	 */
	private FileDerivator fileDerivator = new TifFileDerivator();
	
	/** Smaller objects of the base image are ignored */
	private int minPixelsNumber = 3;
	
	/**
	 * Threshold on the channel mean, from 0 to 1; unused when detectMinPixelBrightness is set.
	 */
	private float minPixelBrightness = 0.5f;
	
	/** Calculates min pixel brightness from the base image instead of using the given one */
	private boolean detectMinPixelBrightness;
	
	/** How much the score of matching objects may differ, as a fraction of the base object's score */
	private Float objectsDifferToleranceFraction = 0.3f;
	
	/** Gives a fresh resampler for each transformation */
	private Supplier<Resampler> resamplerProvider = BilinearResampler::new;
	
	/** Null means images are not checked for trailing */
	private Float minRoundness;
	
	private boolean debug;
	
	/**
	 * Every setter returns this so settings chain.
	 */
	public MultiAligmentConfig fileDerivator(FileDerivator fileDerivator) {
		this.fileDerivator = fileDerivator;
		return this;
	}
	
	public MultiAligmentConfig minPixelsNumber(int minPixelsNumber) {
		this.minPixelsNumber = minPixelsNumber;
		return this;
	}
	
	public MultiAligmentConfig minPixelBrightness(float minPixelBrightness) {
		this.minPixelBrightness = minPixelBrightness;
		return this;
	}
	
	/**
	 * When true, SingleAligmentTask derives the threshold from the base image and ignores
	 * minPixelBrightness.
	 */
	public MultiAligmentConfig detectMinPixelBrightness(boolean detectMinPixelBrightness) {
		this.detectMinPixelBrightness = detectMinPixelBrightness;
		return this;
	}
	
	/**
	 * Example: with 0.3 and a base score of 100, scores from 70 to 130 match.
	 */
	public MultiAligmentConfig objectsDifferToleranceFraction(Float objectsDifferToleranceFraction) {
		this.objectsDifferToleranceFraction = objectsDifferToleranceFraction;
		return this;
	}
	
	/**
	 * A Resampler keeps its image and transform in fields after init, so one instance shared
	 * between transforms would mix them.
	 */
	public MultiAligmentConfig resamplerProvider(Supplier<Resampler> resamplerProvider) {
		this.resamplerProvider = resamplerProvider;
		return this;
	}
	
	public MultiAligmentConfig minRoundness(Float minRoundness) {
		this.minRoundness = minRoundness;
		return this;
	}
	
	public MultiAligmentConfig debug(boolean debug) {
		this.debug = debug;
		return this;
	}

	public FileDerivator getFileDerivator() {
		return fileDerivator;
	}

	public int getMinPixelsNumber() {
		return minPixelsNumber;
	}

	public float getMinPixelBrightness() {
		return minPixelBrightness;
	}

	public boolean isDetectMinPixelBrightness() {
		return detectMinPixelBrightness;
	}

	public Float getObjectsDifferToleranceFraction() {
		return objectsDifferToleranceFraction;
	}

	public Supplier<Resampler> getResamplerProvider() {
		return resamplerProvider;
	}

	public Float getMinRoundness() {
		return minRoundness;
	}

	public boolean isDebug() {
		return debug;
	}
	
}
