/*
 * Stand-in for the outside library org.torretix.statis, which no registry serves: only the members
 * that cz.cytefen.image calls, written from those callers.
 */
package org.torretix.statis.affine;

import org.torretix.statis.entity.Coordinate;

/**
 * The affine transformation x' = a*x + b*y + c, y' = d*x + e*y + f.
 */
public class AffineElements {
	private final double a, b, c, d, e, f;

	public AffineElements(double a, double b, double c, double d, double e, double f) {
		this.a = a;
		this.b = b;
		this.c = c;
		this.d = d;
		this.e = e;
		this.f = f;
	}

	public Coordinate transform(double x, double y) {
		return new Coordinate(a * x + b * y + c, d * x + e * y + f);
	}

	public Coordinate transform(Coordinate coordinate) {
		return transform(coordinate.x, coordinate.y);
	}

	@Override
	public String toString() {
		return "x' = " + a + "*x + " + b + "*y + " + c + ", y' = " + d + "*x + " + e + "*y + " + f;
	}

}
