/*
 * Holds the settings for one pipeline run and is built fluently: each stage method switches its
 * stage on, optionally stores a stage config, and returns this for chaining. The base file's
 * parent becomes the input directory. Every relative path getter resolves against that directory,
 * while absolute paths pass through unchanged. Stage configs other than crop start as default
 * instances, so enabling a stage without a config uses defaults. The crop config stays null until
 * crop is called.
 */
package cz.cytefen.image;

import cz.cytefen.image.postprocess.PixelTransformer;
import cz.cytefen.image.util.CachedImage;
import cz.cytefen.image.util.ImFilesUtil;

import java.io.File;
import java.util.List;

public class ImageProcessConfig {
	private static String DEFAULT_STACK_OUTPUT_FILE = "result/output-stacked.tif";
	private static String DEFAULT_ANIM_OUTPUT_FILE = "result/output-anim.gif";
	private static String DEFAULT_POSTPROCESS_OUTPUT_FILE = "result/output.tif";
	private static String DEFAULT_ALIGNS_OUTPUT_DIR = "aligns";
	
	private boolean align;
	private boolean crop;
	private boolean stack;
	private boolean animate;
	private boolean post;
	
	/**
	 * The align output directory and the stack input directory share this one field, so images
	 * aligned by one run are found by a later run that only stacks.
	 */
	private String stackInputDir = DEFAULT_ALIGNS_OUTPUT_DIR;
	private String stackOutputFile = DEFAULT_STACK_OUTPUT_FILE;
	private String animateOutputFile = DEFAULT_ANIM_OUTPUT_FILE;
	/**
	 * Defaults to the stack output path, so postprocessing without stacking reads the result of an
	 * earlier stacking run.
	 */
	private String postprocessInputFile = DEFAULT_STACK_OUTPUT_FILE;
	private String postprocessOutputFile = DEFAULT_POSTPROCESS_OUTPUT_FILE;

	private final File baseFile;
	private final List<CachedImage> inputFiles;
	private final File inputDir;
	
	private boolean debug;
	
	private AligmentType aligmentType;
	
	private SingleAligmentConfig singleAligmentConfig = new SingleAligmentConfig();
	
	private MultiAligmentConfig multiAligmentConfig = new MultiAligmentConfig();
	
	private StackingConfig stackingConfig = new StackingConfig();
	
	private AnimCreationConfig animCreationConfig = new AnimCreationConfig();
	
	private List<PixelTransformer> postTransformers = List.of();
	
	private CropConfig cropConfig;
	
	public ImageProcessConfig(File baseFile) {
		this.baseFile = baseFile;
		this.inputDir = baseFile.getParentFile();
		// Lists the cached images of the base file's directory through ImFilesUtil, passing the
		// base file along.
		this.inputFiles = ImFilesUtil.filesListCached(inputDir, baseFile);
	}
	
	/**
	 * Takes the first element as the base file and removes it from the caller's own list, which is
	 * then kept as the inputs. An empty list makes get(0) throw IndexOutOfBoundsException.
	 */
	public ImageProcessConfig(List<CachedImage> inputFiles) {
		this.baseFile = inputFiles.get(0).getFile();
		this.inputDir = baseFile.getParentFile();
		inputFiles.remove(0);
		this.inputFiles = inputFiles;
	}
	
	/**
	 * Uses the given list as is, so the caller decides whether it also contains the base file.
	 */
	public ImageProcessConfig(File baseFile,  List<CachedImage> inputFiles) {
		this.baseFile = baseFile;
		this.inputDir = baseFile.getParentFile();
		this.inputFiles = inputFiles;
	}
	
	/**
	 * Keeps the single and multi configs already set, which are defaults unless replaced.
	 */
	public ImageProcessConfig align(AligmentType aligmentType) {
		this.align = true;
		this.aligmentType = aligmentType;
		return this;
	}
	
	/**
	 * Passing a config also picks the alignment type, so the last align call decides which task
	 * runs.
	 */
	public ImageProcessConfig align(SingleAligmentConfig singleAligmentConfig) {
		this.align = true;
		aligmentType = AligmentType.SINGLE;
		this.singleAligmentConfig = singleAligmentConfig;
		return this;
	}
	
	public ImageProcessConfig align(MultiAligmentConfig multiAligmentConfig) {
		this.align = true;
		aligmentType = AligmentType.MULTI;
		this.multiAligmentConfig = multiAligmentConfig;
		return this;
	}
	
	public ImageProcessConfig crop(CropConfig cropConfig) {
		this.crop = true;
		this.cropConfig = cropConfig;
		return this;
	}
	
	public ImageProcessConfig stack(StackingConfig stackingConfig) {
		this.stack = true;
		this.stackingConfig = stackingConfig;
		return this;
	}
	
	public ImageProcessConfig stack() {
		this.stack = true;
		return this;
	}
	
	public ImageProcessConfig animate() {
		this.animate = true;
		return this;
	}
	
	public ImageProcessConfig animate(AnimCreationConfig animCreationConfig) {
		this.animate = true;
		this.animCreationConfig = animCreationConfig;
		return this;
	}

	/** An input file that would be loaded if stacking was not applied before postprocessing */
	public ImageProcessConfig postprocessInputFile(String inputPostprocessFile) {
		this.postprocessInputFile = inputPostprocessFile;
		return this;
	}
	
	/** The output filename for postprocessed image. The result is a single image */
	public ImageProcessConfig postprocessOutputFile(String outputPostprocessFile) {
		this.postprocessOutputFile = outputPostprocessFile;
		return this;
	}
	
	/** Set input directory of files to be stacked if aligning steps (single, multi) were not selected. */
	public ImageProcessConfig stackInputDir(String stackInputDir) {
		this.stackInputDir = stackInputDir;
		return this;
	}
	
	/**
	 * Unlike postTransformers, this can also turn postprocessing off. With no transformers set,
	 * postprocessing only rewrites the input image to the output path.
	 */
	public ImageProcessConfig postprocess(boolean postprocess) {
		this.post = postprocess;
		return this;
	}
	
	/**
	 * Turns postprocessing on. The list reference is stored as given.
	 */
	public ImageProcessConfig postTransformers(List<PixelTransformer> postTransformers) {
		this.post = true;
		this.postTransformers = postTransformers;
		return this;
	}
	
	public ImageProcessConfig stackOutputFile(String stackOutputFile) {
		this.stackOutputFile = stackOutputFile;
		return  this;
	}
	
	public ImageProcessConfig animateOutputFile(String animateOutputFile) {
		this.animateOutputFile = animateOutputFile;
		return this;
	}
	
	/**
	 * Only stored here and read back through isDebug.
	 */
	public ImageProcessConfig debug(boolean debug) {
		this.debug = debug;
		return this;
	}
	
	/**
	 * Example: with base file /data/img/a.tif and the default value, this yields
	 * /data/img/result/output.tif.
	 */
	public File getPostprocessOutputFile() {
		File file = new File(postprocessOutputFile);
		if (!file.isAbsolute()) {
			return new File(inputDir, postprocessOutputFile);
		} else {
			return file;
		}
	}
	
	public File getStackOutputFile() {
		File file = new File(stackOutputFile);
		if (!file.isAbsolute()) {
			return new File(inputDir, stackOutputFile);
		} else {
			return file;
		}
	}
	
	public File getAnimateOutputFile() {
		File file = new File(animateOutputFile);
		if (!file.isAbsolute()) {
			return new File(inputDir, animateOutputFile);
		} else {
			return file;
		}
	}
	
	public File getPostprocessInputFile() {
		File file = new File(postprocessInputFile);
		if (!file.isAbsolute()) {
			return new File(inputDir, postprocessInputFile);
		} else {
			return file;
		}
	}
	
	public List<CachedImage> getInputFiles() {
		return inputFiles;
	}
	
	public File getBaseFile() {
		return baseFile;
	}
	
	/**
	 * Also serves getStackInputDir, so the two getters resolve to the same directory.
	 */
	public File getAlignOutputDir() {
		File file = new File(stackInputDir);
		if (!file.isAbsolute()) {
			return new File(inputDir, stackInputDir);
		} else {
			return file;
		}
	}
	
	public File getStackInputDir() {
		return getAlignOutputDir();
	}
	
	public List<PixelTransformer> getPostTransformers() {
		return postTransformers;
	}
	
	public AligmentType getAligmentType() {
		return aligmentType;
	}

	public boolean isAligment() {
		return align;
	}

	public boolean isStack() {
		return stack;
	}

	public boolean isPostprocess() {
		return post;
	}

	public boolean isDebug() {
		return debug;
	}

	public MultiAligmentConfig getMultiAligmentConfig() {
		return multiAligmentConfig;
	}
	
	public StackingConfig getStackingConfig() {
		return stackingConfig;
	}

	public SingleAligmentConfig getSingleAligmentConfig() {
		return singleAligmentConfig;
	}

	public AnimCreationConfig getAnimCreationConfig() {
		return animCreationConfig;
	}

	public CropConfig getCropConfig() {
		return cropConfig;
	}

	public boolean isAnimate() {
		return animate;
	}
	
	public boolean isCrop() {
		return crop;
	}
	
}
