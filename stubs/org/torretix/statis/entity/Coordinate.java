/*
 * Stand-in for the outside library org.torretix.statis, which no registry serves: only the members
 * that cz.cytefen.image calls, written from those callers.
 */
package org.torretix.statis.entity;

/**
 * A point in image coordinates.
 */
public class Coordinate {
	public double x;
	public double y;

	public Coordinate(double x, double y) {
		this.x = x;
		this.y = y;
	}

}
