/*
 * Finds an affine transform that maps positions in a base image onto an aligning image, and can
 * resample the aligning image onto the base image's grid. It pairs detected objects (centroids) of
 * similar score between the two images. The constructor slides a window over the three consecutive
 * top-scoring base centroids, pairs each with the nearest score-compatible aligning centroid, and
 * solves a three-point affine. It scores that transform with calcRms and keeps the lowest valid
 * RMS. The winner is refitted by calcAffineUsingAll over every pair it predicts within five
 * pixels, then rescored. calcRms and calcAffineUsingAll also fill the noMatchCentroids and
 * refPointsCount fields that the getters return.
 */
package cz.cytefen.image.align;

import cz.cytefen.image.MultiAligmentConfig;
import cz.cytefen.image.centroid.Centroid;
import cz.cytefen.image.centroid.CentroidsAnalyzer;
import cz.cytefen.image.centroid.CentroidsStats;
import cz.cytefen.image.ras.RasImageRead;
import cz.cytefen.image.resample.ResamplerEngine;
import cz.cytefen.image.util.CachedImage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.torretix.statis.affine.AffineElements;
import org.torretix.statis.affine.AffineTransCoefsCalculator;
import org.torretix.statis.entity.ControlPoint;
import org.torretix.statis.entity.Coordinate;

public class MultiAlignEngine {
    /**
     * Share of base centroids that must be matched for a candidate to be valid, before calcRms
     * scales it by the shift-based cut factor.
     */
    private static final float RMS_FRACTION_OBJ_MATCH = 0.3f;
    
    /**
     * A pair whose aligning centroid lies farther than this from the transformed base position
     * adds nothing to the RMS sum or the match count.
     */
    private static final float RMS_DIST_PIX_LIMIT = 5f;
    
    /**
     * Same pixel cutoff, used when picking the pairs for the final refit.
     */
    private static final float AFFIN_DIST_PIX_LIMIT = 5f;
    
    /**
     * Set only as the constructor's last step; every failure path throws first, so a constructed
     * engine holds the refitted, non-null result.
     */
    private AffineElements affineElements;
    
    /**
     * Gathers base centroids without a score-compatible aligning centroid across every calcRms
     * call, including calls for rejected triples; the set drops repeats.
     */
    private Set<Centroid> noMatchCentroids = new HashSet<Centroid>();
    
    /**
     * Written by calcAffineUsingAll and only after its fit succeeds.
     */
    private int refPointsCount;
    
    /**
     * RMS of the final refitted transform, not of the winning three-point candidate.
     */
    private RmsResult rms;
    
    public static CachedImage align(CachedImage baseImage, CachedImage aligningImage, File outputFile) throws UnableAlignException {
        return align(baseImage, aligningImage, outputFile, new MultiAligmentConfig());
    }
    
    /**
     * Only the base analyzer gets the minimum pixel count. The result has the base image's width
     * and height, so it lines up pixel for pixel with the base.
     */
    public static CachedImage align(CachedImage baseImage, CachedImage aligningImage, File outputFile, MultiAligmentConfig alignConfig) throws UnableAlignException {
        CentroidsAnalyzer baseAnalyzer = new CentroidsAnalyzer(baseImage, alignConfig.getMinPixelBrightness(), alignConfig.getMinPixelsNumber());
        CentroidsAnalyzer aligningAnalyzer = new CentroidsAnalyzer(aligningImage, alignConfig.getMinPixelBrightness());
        MultiAlignEngine multiAlignEngine = new MultiAlignEngine(baseAnalyzer, aligningAnalyzer, alignConfig);
        AffineElements affineElements = multiAlignEngine.getAffineElements();
        if (affineElements == null) {
            throw new UnableAlignException("Align not found");
        }
        RasImageRead rasImageRead = baseImage.getRasImageRead();
        RasImageRead transformed = ResamplerEngine.transform(aligningImage.getRasImageRead(), rasImageRead.getWidth(), rasImageRead.getHeight(), alignConfig.getResamplerProvider(), affineElements);
        return CachedImage.saveAndCache(outputFile, transformed);
    }

    public MultiAlignEngine(CentroidsAnalyzer baseAnalyzer, CentroidsAnalyzer aligningAnalyzer) throws UnableAlignException {
        this(baseAnalyzer, aligningAnalyzer, new MultiAligmentConfig());
    }

    /**
     * Runs the whole search. It throws UnableAlignException if the roundness gate fails, no triple
     * can be matched, or no matched triple yields a valid RMS.
     */
    public MultiAlignEngine(CentroidsAnalyzer baseAnalyzer, CentroidsAnalyzer aligningAnalyzer, MultiAligmentConfig alignConfig) throws UnableAlignException {
        List<Centroid> bcentroids = baseAnalyzer.centroidsSortedScoreDesc();
        List<Centroid> icentroids = aligningAnalyzer.centroidsSortedScoreDesc();
        // The roundness gate applies only when a minimum is configured, and it rejects the
        // aligning image before any matching.
        if (alignConfig.getMinRoundness() != null) {
            CentroidsStats centroidsStats = new CentroidsStats(aligningAnalyzer);
            if (centroidsStats.getAvgRoundness() == null) {
                throw new UnableAlignException("Too small objects for which the roundness can't be calculated");
            }
            if (centroidsStats.getAvgRoundness() < alignConfig.getMinRoundness()) {
                throw new UnableAlignException("Trailing - skipped");
            }
        }
        AffineElements coefs = null;
        Centroid[] baseRefs = new Centroid[3];
        Centroid[] aligRefs = new Centroid[3];
        // Sentinel meaning no valid candidate has been scored yet.
        float bestRms = Float.MAX_VALUE;
        AffineElements bestCoefs = null;
        List<ControlPoint> bestRefs = null;
        // Tells apart two cases for the exceptions below: some triple was fully matched but none
        // was valid, or no triple could be matched at all.
        boolean tryiedRms = false;
        // Largest match count over all tried triples, valid or not; used only in the failure
        // message.
        Integer bestMatchingCount = null;
        // Windows are i, i+1, i+2 in descending score, so with fewer than three base centroids the
        // loop never runs.
        outer: for (int i = 0; i < bcentroids.size() - 2; i++) {
            for (int j = 0; j < 3; j++) {
                Centroid bcentroid = bcentroids.get(i + j);
                // No distance limit is passed, so the pair is the closest score-compatible
                // centroid anywhere in the aligning image.
                NearResult nearestAligning = findNearestCentroid(bcentroid.x, bcentroid.y, bcentroid.score, icentroids, alignConfig.getObjectsDifferToleranceFraction(), null);
                if (nearestAligning == null) {
                    if (i + j < 3 && alignConfig.isDebug()) {
                        System.out.println("Not found biggest object on " + bcentroid.x + ", " + bcentroid.y);
                    }
                    // Moves past the failing centroid: for i=0 and j=2, i becomes 2, the loop step
                    // makes it 3, and no later window contains index 2.
                    i += j;
                    continue outer;
                }
                baseRefs[j] = bcentroid;
                Centroid centroid = icentroids.get(nearestAligning.index);
                //check no same point - for example not '0, 1, 0' 
                if ((j > 0 && aligRefs[0] == centroid) || (j > 1 && aligRefs[1] == centroid)) {
                    // Skips past the centroid that repeated an earlier pairing, in the same way as
                    // a failed lookup.
                    i += j;
                    continue outer;
                }
                aligRefs[j] = centroid;
            }
            //all points 0, 1, 2 found, now check all other points and try affine using rms
            List<ControlPoint> refs = new ArrayList<ControlPoint>();
            refs.add(new ControlPoint(baseRefs[0].x, baseRefs[0].y, aligRefs[0].x, aligRefs[0].y));
            refs.add(new ControlPoint(baseRefs[1].x, baseRefs[1].y, aligRefs[1].x, aligRefs[1].y));
            refs.add(new ControlPoint(baseRefs[2].x, baseRefs[2].y, aligRefs[2].x, aligRefs[2].y));
            // The coefficients map base coordinates to aligning coordinates, since calcRms
            // compares transform(base) with the aligning centroid's position.
            coefs = AffineTransCoefsCalculator.calcCoefs(refs);
            tryiedRms = true;
            RmsResult rms = calcRms(coefs, baseAnalyzer, aligningAnalyzer, RMS_DIST_PIX_LIMIT, alignConfig.getObjectsDifferToleranceFraction(), alignConfig.isDebug());
            // Invalid results are ignored even when their RMS is lower, and a tie keeps the
            // earlier, higher-scored triple.
            if (rms.valid && rms.rms < bestRms) {
                bestRms = rms.rms;
                bestCoefs = coefs;
                bestRefs = refs;
            }
            if (bestMatchingCount == null) {
                bestMatchingCount = rms.count;
            } else if (bestMatchingCount < rms.count) {
                bestMatchingCount = rms.count;
            }
        }
        if (bestCoefs == null || bestRms == Float.MAX_VALUE) {
            if (tryiedRms) {
                if (alignConfig.isDebug()) {
                    System.out.println("Found some objects (" + bestMatchingCount + ") but there is not enough matching objects (tolerance is " + Math.round(alignConfig.getObjectsDifferToleranceFraction() * 100) + 
                            "% or their size vary using tolerance " + Math.round(alignConfig.getObjectsDifferToleranceFraction() * 100) + "%");
                }
                throw new UnableAlignException("Found some objects (" + bestMatchingCount + ") but there is not enough matching objects (tolerance is " + Math.round(alignConfig.getObjectsDifferToleranceFraction() * 100) + 
                        "% or their size vary using tolerance " + Math.round(alignConfig.getObjectsDifferToleranceFraction() * 100) + "%");
            }
            if (alignConfig.isDebug()) {
                System.out.println("Unable to find at least 3 points");
            }
            throw new UnableAlignException("Unable to find at least 3 points");
        }
        if (alignConfig.isDebug()) {
            System.out.println("Using ref. points with RMS " + bestRms + ":");
            System.out.println(bestRefs);
        }
        // Refit over every pair that agrees with the best three-point transform, not just its
        // three reference points.
        AffineElements resultCoefs = calcAffineUsingAll(bestCoefs, bcentroids, icentroids, AFFIN_DIST_PIX_LIMIT, alignConfig.getObjectsDifferToleranceFraction());
        this.rms = calcRms(resultCoefs, baseAnalyzer, aligningAnalyzer, RMS_DIST_PIX_LIMIT, alignConfig.getObjectsDifferToleranceFraction(), alignConfig.isDebug());
        if (alignConfig.isDebug()) {
            System.out.println("RMS using all is: " + this.rms);
            System.out.println("Result coefs: " + resultCoefs);
            if (this.rms.rms > 1) {
                System.out.println("RMS bigger than 1: " + this.rms);
            }
        }
        this.affineElements = resultCoefs;
    }

    /**
     * Builds control points from each base centroid's score-compatible nearest aligning centroid.
     * Only pairs within affDistLimit of the position predicted by coefs are kept, and the affine
     * is then fitted to them.
     */
    private AffineElements calcAffineUsingAll(AffineElements coefs, List<Centroid> bcentroids, List<Centroid> icentroids, float affDistLimit, Float minScoreTolerance) throws UnableAlignException {
        List<ControlPoint> refs = new ArrayList<ControlPoint>();
        for (Centroid bcentroid : bcentroids) {
            NearResult nearestAligning = findNearestCentroid(bcentroid.x, bcentroid.y, bcentroid.score, icentroids, minScoreTolerance, null);
            if (nearestAligning == null) {
                continue;
            }
            Centroid centroid = icentroids.get(nearestAligning.index);
            // Predicted aligning position of this base centroid under the candidate transform.
            Coordinate transformed = coefs.transform(bcentroid.x, bcentroid.y);
            double dx = centroid.x - transformed.x;
            double dy = centroid.y - transformed.y;
            double dist = Math.sqrt(dx * dx + dy * dy);
            if (dist > affDistLimit) {
                continue;
            }
            refs.add(new ControlPoint(bcentroid.x, bcentroid.y, centroid.x, centroid.y));
        }
        AffineElements resutCoefs = AffineTransCoefsCalculator.calcCoefs(refs);
        if (resutCoefs == null) {
            throw new UnableAlignException("Expected to find result coefficients using " + bcentroids.size() + " points but not calculated. Input coefs.: " + coefs);
        }
        refPointsCount = refs.size();
        return resutCoefs;
    }

    /**
     * Pairs each base centroid with the nearest score-compatible aligning centroid at its
     * untransformed position. The transform only decides which pairs count as inliers and how
     * large their residuals are.
     */
    private RmsResult calcRms(AffineElements coefs, CentroidsAnalyzer baseAnalyzer, CentroidsAnalyzer aligningAnalyzer, float rmsDistLimit, Float minScoreTolerance, boolean debug) {
        List<Centroid> bcentroids = baseAnalyzer.centroidsSortedScoreDesc();
        List<Centroid> icentroids = aligningAnalyzer.centroidsSortedScoreDesc();
        double sum = 0;
        int count = 0;
        double shiftSum = 0;
        for (Centroid bcentroid : bcentroids) {
            NearResult nearestAligning = findNearestCentroid(bcentroid.x, bcentroid.y, bcentroid.score, icentroids, minScoreTolerance, null);
            if (nearestAligning == null) {
                // Debug output only, for centroids numbered above 4; it shows the nearest
                // candidate with the score filter dropped.
                if (debug && bcentroid.number > 4) {
                    NearResult nearestAny = findNearestCentroid(bcentroid.x, bcentroid.y, null, icentroids, null, null);
                    if (nearestAny != null) {
                        System.out.println("Not found matching centroid for " + bcentroid + " but nearest candidate is " + icentroids.get(nearestAny.index));
                    } else {
                        System.out.println("Not found matching centroid for " + bcentroid);
                    }
                }
                noMatchCentroids.add(bcentroid);
                continue;
            }
            Centroid centroid = icentroids.get(nearestAligning.index);
            Coordinate transformed = coefs.transform(bcentroid.x, bcentroid.y);
            double dx = centroid.x - transformed.x;
            double dy = centroid.y - transformed.y;
            double dist = Math.sqrt(dx * dx + dy * dy);
            if (dist > rmsDistLimit) {
                continue;
            }
            sum += dist * dist;
            
            // Raw offset between the paired centroids, ignoring the transform; its mean estimates
            // how far the images are shifted.
            double dcx = bcentroid.x - centroid.x;
            double dcy = bcentroid.y - centroid.y;
            double dist2 = Math.sqrt(dcx * dcx + dcy * dcy);
            shiftSum += dist2;
            
            count++;
        }
        // No inliers gives an invalid result with a null RMS.
        if (count < 1) {
            return new RmsResult(null, count, false);
        }
        float rms = (float)Math.sqrt(sum / count);
        int dim = Math.min(baseAnalyzer.getWidth(), baseAnalyzer.getHeight());
        double shift = shiftSum / count;
        // For a 1000-pixel short side and a mean shift of 100 pixels, cutFactor is 0.9. A larger
        // shift lowers the share of objects that must match.
        double cutFactor = 1 - shift / dim;
        
        if (bcentroids.size() > 3 && count < 4)
            //at least 4 matches required when there are more than 3 objects
            return new RmsResult(rms, count, false);
        
        // For example, 50 base centroids × 0.3 × 0.9 = 13.5, which truncates to 13 required
        // inliers.
        int mustMatchCount = (int)(bcentroids.size() * RMS_FRACTION_OBJ_MATCH * cutFactor);
        if (count < mustMatchCount) {
            return new RmsResult(rms, count, false);
        }
        return new RmsResult(rms, count, true);
    }

    /**
     * Outcome of calcRms. rms is null only when nothing matched, and valid says whether the match
     * count met the thresholds.
     */
    public static class RmsResult {
        public Float rms;
        public int count;
        public boolean valid;
        
        public RmsResult(Float rms, Integer count, boolean valid) {
            this.rms = rms;
            this.count = count;
            this.valid = valid;
        }
        
        @Override
        public String toString() {
            // A null or sentinel RMS prints as an empty value.
            return "rms=" + (rms != null && rms != Float.MAX_VALUE ? rms : "") + " (count is " + count + ")";
        }
    }
    
    /**
     * Linear scan that returns the index and distance of the closest centroid that passes the
     * optional filters, or null when none passes. The score filter applies only when both the
     * score and the fraction are given.
     */
    public static NearResult findNearestCentroid(double x, double y, Float baseClusterScore, List<Centroid> icentroids, Float objectsDifferToleranceFraction, Float distTolerancePixels) {
        Float min = null;
        Float max = null;
        if (baseClusterScore != null && objectsDifferToleranceFraction != null) {
            // For a score of 200 and a fraction of 0.2, the accepted window is 160 to 240, with
            // both ends included.
            float perc = (baseClusterScore * objectsDifferToleranceFraction);
            min = baseClusterScore - perc;
            max = baseClusterScore + perc;
        }
        double nearestValue = Double.MAX_VALUE;
        Integer nearestIndex = null;
        for (int i = 0; i < icentroids.size(); i++) {
            Centroid centroid = icentroids.get(i);
            if (min != null) {
                if (centroid.score < min || centroid.score > max) {
                    continue;
                }
            }
            double dx = x - centroid.x;
            double dy = y - centroid.y;
            double pyth = Math.sqrt(dx * dx + dy * dy);
            // A null distance limit accepts any distance.
            if (distTolerancePixels != null && pyth > distTolerancePixels) {
                continue;
            }
            // The strict comparison keeps the first of equally near centroids, which is the
            // higher-scored one in a score-descending list.
            if (pyth < nearestValue) {
                nearestValue = pyth;
                nearestIndex = i;
            }
        }
        if (nearestIndex == null) {
            return null;
        }
        return new NearResult(nearestIndex, nearestValue);
    }
    
    /**
     * index points into the list passed to findNearestCentroid, and distance is in pixels.
     */
    public static class NearResult {
        public int index;
        public double distance;
        public NearResult(int index, double distance) {
            this.index = index;
            this.distance = distance;
        }
    }

    public AffineElements getAffineElements() {
        return affineElements;
    }
    
    /**
     * Returns the live set, so later calcRms calls on this engine would add to what the caller
     * holds.
     */
    public Set<Centroid> getNoMatchCentroids() {
        return noMatchCentroids;
    }
    
    public int getRefPointsCount() {
        return refPointsCount;
    }

    public RmsResult getRms() {
        return rms;
    }

    /**
     * Aligns one fixed image file onto another with the default config and prints the cached
     * result.
     */
    public static void main(String[] args) throws IOException, UnableAlignException {
        CachedImage outImage = MultiAlignEngine.align(new CachedImage(new File("C:\\temp\\alignplej\\DSC_0064.png")), 
                new CachedImage(new File("C:\\temp\\alignplej\\DSC_0066.png")), new File("c:\\temp\\out.png"));
        System.out.println(outImage);
    }
}
