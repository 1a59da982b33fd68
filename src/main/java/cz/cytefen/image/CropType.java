package cz.cytefen.image;

/**
 * Chooses how the center and radius used by cropping are obtained.
 */
public enum CropType {

	/** With given center and radius detected by points between center and point more than min pixels brightness */
	DETECTED_CENTER_RADIUS,

	/** With given center and radius explicitly given manually */
	MANUAL_CENTER_RADIUS;
	
}
