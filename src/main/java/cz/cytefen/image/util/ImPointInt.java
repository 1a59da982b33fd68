/*
 * Mutable pair of integer x and y image coordinates.
 */
package cz.cytefen.image.util;

public class ImPointInt {
	public int x;
	public int y;
	
	public ImPointInt(int x, int y) {
		this.x = x;
		this.y = y;
	}
	
}
