/*
 * Stand-in for the outside library org.torretix.statis, which no registry serves: only the members
 * that cz.cytefen.image calls, written from those callers.
 */
package org.torretix.statis.entity;

/**
 * A point (x1, y1) in the base image and the matching point (x2, y2) in the other image.
 */
public class ControlPoint {
	public final double x1;
	public final double y1;
	public final double x2;
	public final double y2;

	public ControlPoint(double x1, double y1, double x2, double y2) {
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
	}

	@Override
	public String toString() {
		return "[" + x1 + ", " + y1 + " -> " + x2 + ", " + y2 + "]";
	}

}
