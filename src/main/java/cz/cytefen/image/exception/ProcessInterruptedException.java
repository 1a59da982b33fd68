/*
 * Unchecked exception that declares no constructors, so only the implicit no-argument one exists.
 */
package cz.cytefen.image.exception;

public class ProcessInterruptedException extends RuntimeException {

	private static final long serialVersionUID = 2955874814787730089L;

}
