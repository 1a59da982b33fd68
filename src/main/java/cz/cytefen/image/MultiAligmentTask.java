/*
 * Aligns a sequence of images by detecting bright centroids and fitting an affine transform
 * between each accepted image and the previously accepted one. A first pass accepts or skips
 * images by the fit's RMS and records these step transforms. A second pass carries base centroids
 * into each image through the composed steps, fits a direct base-to-image affine from at least
 * three matches, and resamples the image to the base's size. The base is converted to float and
 * saved first. A last pass reports the drift range of the image center.
 */
package cz.cytefen.image;

import cz.cytefen.image.align.MultiAlignEngine;
import cz.cytefen.image.align.UnableAlignException;
import cz.cytefen.image.centroid.Centroid;
import cz.cytefen.image.centroid.CentroidsAnalyzer;
import cz.cytefen.image.exception.ProcessInterruptedException;
import cz.cytefen.image.filederive.FileDerivator;
import cz.cytefen.image.ras.RasImageFactory;
import cz.cytefen.image.ras.RasImageRead;
import cz.cytefen.image.resample.ResamplerEngine;
import cz.cytefen.image.stat.HistogramStat;
import cz.cytefen.image.util.CachedImage;
import cz.cytefen.image.util.ImFilesUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.torretix.statis.affine.AffineElements;
import org.torretix.statis.affine.AffineTransCoefsCalculator;
import org.torretix.statis.entity.ControlPoint;
import org.torretix.statis.entity.Coordinate;

public class MultiAligmentTask {
	/**
	 * Using first file as base
	 * @param inputDir Where to search images
	 * @param outputDir Where to store result images
	 * @throws UnableAlignException
	 */
	public static List<CachedImage> alignImages(File inputDir, File outputDir) throws IOException, UnableAlignException {
		return alignImages(inputDir, outputDir, new MultiAligmentConfig());
	}
	
	/**
	 * Needs at least two images in the directory. The first listed becomes the base and is removed
	 * from the list before the rest are aligned.
	 */
	public static List<CachedImage> alignImages(File inputDir, File outputDir, MultiAligmentConfig alignConfig) throws IOException, UnableAlignException {
		List<CachedImage> filesListCached = ImFilesUtil.filesListCached(inputDir);
		CachedImage baseCachedImage = null;
		if (filesListCached.size() < 2) {
			System.out.println("No files to align");
			throw new UnableAlignException("Nothing to align");
		}
		baseCachedImage = filesListCached.get(0);
		filesListCached.remove(0);
		return alignImages(baseCachedImage, filesListCached, outputDir, alignConfig);
	}
	
	public static List<CachedImage> alignImages(CachedImage baseFile, List<CachedImage> inputFiles, File outputDir, MultiAligmentConfig alignConfig) throws IOException, UnableAlignException {
		// With no inputs this returns an empty immutable list and saves nothing, not even the
		// base.
		if (inputFiles.size() < 1) {
			return List.of();
		}
		RasImageRead baseImage = baseFile.getRasImageRead();
		
		List<CachedImage> resultImages = new ArrayList<>();
		
		FileDerivator fileDerivator = alignConfig.getFileDerivator();
		// The configured FileDerivator maps each input file into the output directory. The same
		// derivation names every aligned image.
		File outputBaseFile = fileDerivator.derive(baseFile.getFile(), outputDir);
		outputBaseFile.getParentFile().mkdirs();

		// The float base image also fixes the width and height that every resampled image takes
		// on.
		baseImage = ResamplerEngine.convertToFloat(baseImage);
		
		baseFile = CachedImage.saveAndCache(outputBaseFile, baseImage);
		resultImages.add(baseFile);
		

		int minPixelsNumber = alignConfig.getMinPixelsNumber();
		
		float minPixelBrightness = alignConfig.getMinPixelBrightness();
		// With detection on, the configured brightness is ignored and a threshold is searched on
		// the base image. The value is a fraction printed as a percentage, e.g. 0.47 shows as 47%.
		if (alignConfig.isDetectMinPixelBrightness()) {
			minPixelBrightness = calcMinPixelBrightness(baseFile, minPixelsNumber);
			System.out.println("Calculated min pixel brightness " + Math.round(minPixelBrightness * 100) + "%");
		} else {
			System.out.println("Using required min pixel brightness " + Math.round(minPixelBrightness * 100) + "%");
		}
		CentroidsAnalyzer baseAnalyzer = new CentroidsAnalyzer(baseFile, minPixelBrightness, alignConfig.getMinPixelsNumber());
		
		CentroidsAnalyzer prevAnalyzer = baseAnalyzer;
		List<AffineElements> affines = new ArrayList<>();

		List<CentroidsAnalyzer> analyzers = new ArrayList<>();

		List<CachedImage> validInputFiles = new ArrayList<CachedImage>();
		
		boolean exists8bit = false;
		
		for (int i = 0; i < inputFiles.size(); i++) {
			if (Thread.interrupted()) {
		        throw new ProcessInterruptedException();
		    }
			CachedImage cachedImage = inputFiles.get(i);
			System.out.println("> Processing " + cachedImage.getFile() + " <");
			// Input analyzers get only the brightness threshold, without the minimum pixel count
			// given for the base.
			CentroidsAnalyzer analyzer = new CentroidsAnalyzer(cachedImage, minPixelBrightness);
			try {
				// The fit is made from the last accepted image, not the base, so a skipped image
				// leaves the chain intact.
				MultiAlignEngine multiAlignEngine = new MultiAlignEngine(prevAnalyzer, analyzer, alignConfig);
				AffineElements affine = multiAlignEngine.getAffineElements();
				
				
				// An image is dropped when its fit RMS is invalid or above 0.75. It then never
				// becomes the reference for the next image.
				if (!multiAlignEngine.getRms().valid) {
					System.out.println("RMS unable to calculate " + multiAlignEngine.getRms() + ", using " + multiAlignEngine.getRefPointsCount() + "/" + prevAnalyzer.centroids().size() + " points  - skipping");
					continue;
				} else
					if (multiAlignEngine.getRms().rms.floatValue() > 0.75) {
					System.out.println("RMS too big (" + multiAlignEngine.getRms() + ") using " + multiAlignEngine.getRefPointsCount() + "/" + prevAnalyzer.centroids().size() + " points  - skipping");
					continue;
				}
				
				// These three lists grow in step, so index i in analyzers, affines and
				// validInputFiles refers to the same accepted image.
				analyzers.add(analyzer);
				
				affines.add(affine);
				
				validInputFiles.add(cachedImage);
				
				prevAnalyzer = analyzer;
				
				System.out.println("Using ref. points count: " + multiAlignEngine.getRefPointsCount() + " of " + prevAnalyzer.centroids().size());
				System.out.println("RMS: " + multiAlignEngine.getRms() + ((multiAlignEngine.getRms().rms.floatValue() > 1.0) ? " - too big" : ""));
				if (multiAlignEngine.getNoMatchCentroids().size() > 0) {
					System.out.println("Not matching centroids: " + multiAlignEngine.getNoMatchCentroids());
				}
				exists8bit |= !RasImageFactory.isRas16Bit(cachedImage.getRasImageRead());
			} catch (Exception e) {
				System.out.println("Error processing " + ((e.getMessage() != null) ? " - " + e.getMessage() : ""));
			}
		}
		if (exists8bit) {
			System.out.println("- Warning: there is at least one input file with only 8bits per channel -");
		}
		List<Centroid> bcentroids = baseAnalyzer.centroidsSortedScoreDesc();
		for (int i = 0; i < validInputFiles.size(); i++) {
			if (Thread.interrupted()) {
		        throw new ProcessInterruptedException();
		    }
			System.out.println("> Transforming " + validInputFiles.get(i).getFile() + " <");
			CentroidsAnalyzer analyzer = analyzers.get(i);
			List<Centroid> centroids = analyzer.centroidsSortedScoreDesc();
			List<ControlPoint> refs = new ArrayList<>();
			for (Centroid bCentroid : bcentroids) {
				Coordinate point = new Coordinate(bCentroid.x, bCentroid.y);
				// Composing affines 0 to i carries a base point into image i. For i = 2, the point
				// passes through the three step transforms recorded for the first three accepted
				// images.
				for (int j = 0; j <= i; j++) {
					AffineElements imAffineElements = affines.get(j);
					point = imAffineElements.transform(point);
				}
				// Looks for an image centroid near the predicted position with a compatible score.
				// Base centroids without a match are left out.
				MultiAlignEngine.NearResult nearestCentroid = MultiAlignEngine.findNearestCentroid(point.x, point.y, bCentroid.score, centroids, alignConfig.getObjectsDifferToleranceFraction(), 5f);
				if (nearestCentroid == null) {
					continue;
				}
				Centroid centroid = centroids.get(nearestCentroid.index);
				refs.add(new ControlPoint(bCentroid.x, bCentroid.y, centroid.x, centroid.y));
			}
			// An affine fit needs at least three control points. With fewer, the image is not
			// resampled and is missing from the result, even though it passed the first pass.
			if (refs.size() >= 3) {
				// This direct fit, not the chained product, drives the resampling. The chain only
				// serves to find the matches.
				AffineElements resutCoefs = AffineTransCoefsCalculator.calcCoefs(refs);
				
				RasImageRead transformed = ResamplerEngine.transform(validInputFiles.get(i).getRasImageRead(), baseImage.getWidth(), baseImage.getHeight(), alignConfig.getResamplerProvider(), resutCoefs);
				File outputFile = fileDerivator.derive(validInputFiles.get(i).getFile(), outputDir);
				outputFile.getParentFile().mkdirs();
				CachedImage cachedImage = CachedImage.saveAndCache(outputFile, transformed);
				resultImages.add(cachedImage);
			}
		}
		// Drift of the image center through the chained transformations, used to estimate the periodic error
		List<Double> deviations = new ArrayList<>();
		int centerX = baseImage.getWidth() / 2;
		int centerY = baseImage.getHeight() / 2;
		double signx = 0;
		double signy = 0;
		for (int i = 0; i < validInputFiles.size(); i++) {
			Coordinate point = new Coordinate(centerX, centerY);
			for (int j = 0; j <= i; j++) {
				AffineElements imAffineElements = affines.get(j);
				point = imAffineElements.transform(point);
			}
			double dx = centerX - point.x;
			double dy = centerY - point.y;
			// The sign records whether the drift points the same way as the first image's drift,
			// so drift to the other side of the center counts as negative.
			double sign = 1;
			if (i == 0) {
				signx = Math.signum(dx);
				signy = Math.signum(dy);
				sign = +1;
			} else {
				sign = (Math.signum(dx) == signx && Math.signum(dy) == signy) ? +1 : -1;
			}
			
			double pyth = Math.sqrt(dx * dx + dy * dy);
			deviations.add(sign * pyth);
		}
		// Peak to peak is the maximum minus the minimum of the signed drifts; e.g. 3, -2 and 4
		// pixels give 6. It is printed only for more than two accepted images.
		if (deviations.size() > 2) {
			Double max = deviations.stream().max(Comparator.naturalOrder()).get();
			Double min = deviations.stream().min(Comparator.naturalOrder()).get();
			
			System.out.println("Periodic error peak to peak: " + (max - min));
		}
		
		return resultImages;
	}
	/**
	 * Walks i upward from 0.00003 in steps of 0.00001 and asks HistogramStat for the value at 1 -
	 * i. It stops at the first threshold that gives at least 50 centroids, is at or below 0.45, or
	 * finds fewer centroids than the step before. It returns that last threshold, or the last one
	 * tried if the loop ends.
	 */
	public static float calcMinPixelBrightness(CachedImage baseFile, int minPixelsNumber) {
		float minBright = 0.5f;
		Integer lastSize = null;
		// Lower the brightness threshold step by step until enough centroids are found
		for (float i = 0.00003f; i < 0.00021f; i += 0.00001f) {
			minBright = HistogramStat.invCdfValueFloat(baseFile.getRasImageRead(), 1f - i);
			CentroidsAnalyzer analyzer = new CentroidsAnalyzer(baseFile, minBright, minPixelsNumber);
			Set<Centroid> centroids = analyzer.centroids();
			if (centroids.size() >= 50 || minBright <= 0.45f || (lastSize != null && lastSize > centroids.size())) {
				break;
			}
			lastSize = centroids.size();
		}
		return minBright;
	}

	/**
	 * Aligns every image in a fixed directory against its first file, using default settings.
	 */
	public static void main(String[] args) throws IOException, UnableAlignException {
		alignImages(new File("C:\\temp\\m42\\"), new File("C:\\temp\\m42\\aligns"));
	}
}
