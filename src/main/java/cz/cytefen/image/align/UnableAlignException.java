package cz.cytefen.image.align;

/**
 * No transformation between the images was found.
 */
public class UnableAlignException extends Exception {

	/**
	 * Exception is Serializable; a fixed id keeps the serialized form stable.
	 */
	private static final long serialVersionUID = 1L;

	public UnableAlignException(String message) {
		super(message);
	}

}
