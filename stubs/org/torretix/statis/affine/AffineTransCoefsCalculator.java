/*
 * Stand-in for the outside library org.torretix.statis, which no registry serves: only the members
 * that cz.cytefen.image calls, written from those callers. The solve hands on to commons-math3.
 */
package org.torretix.statis.affine;

import java.util.List;

import org.apache.commons.math3.linear.Array2DRowRealMatrix;
import org.apache.commons.math3.linear.ArrayRealVector;
import org.apache.commons.math3.linear.DecompositionSolver;
import org.apache.commons.math3.linear.QRDecomposition;
import org.apache.commons.math3.linear.RealVector;
import org.torretix.statis.entity.ControlPoint;

public class AffineTransCoefsCalculator {

	/**
	 * The least-squares affine that maps each (x1, y1) onto (x2, y2); null for fewer than three
	 * points or points on one line.
	 */
	public static AffineElements calcCoefs(List<ControlPoint> points) {
		if (points.size() < 3) {
			return null;
		}
		double[][] rows = new double[points.size()][];
		double[] xs = new double[points.size()];
		double[] ys = new double[points.size()];
		for (int i = 0; i < points.size(); i++) {
			ControlPoint point = points.get(i);
			rows[i] = new double[] { point.x1, point.y1, 1 };
			xs[i] = point.x2;
			ys[i] = point.y2;
		}
		DecompositionSolver solver = new QRDecomposition(new Array2DRowRealMatrix(rows, false), 1e-9).getSolver();
		if (!solver.isNonSingular()) {
			return null;
		}
		RealVector abc = solver.solve(new ArrayRealVector(xs, false));
		RealVector def = solver.solve(new ArrayRealVector(ys, false));
		return new AffineElements(abc.getEntry(0), abc.getEntry(1), abc.getEntry(2), def.getEntry(0), def.getEntry(1),
				def.getEntry(2));
	}

}
