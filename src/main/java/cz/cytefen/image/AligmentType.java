package cz.cytefen.image;

/**
 * Chooses the reference each input is aligned against: the single base file, or the previously
 * aligned image in a chain.
 */
public enum AligmentType {

	/** Align input files only using the first file */
	SINGLE,
	
	/** Align input files so that each next is aligned to previous */
	MULTI
	
}
