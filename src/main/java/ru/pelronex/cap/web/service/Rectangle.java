/*
 * Holds a rectangle by two opposite corners, derives all four corners in perimeter order, and
 * flags near-zero size.
 */
package ru.pelronex.cap.web.service;

public class Rectangle {
	private static final double EPSILON = 1e-30;
	
	public final Point2D topLeft;
	public final Point2D bottomRight;

	public Rectangle(Point2D topLeft, Point2D bottomRight) {
		this.topLeft = topLeft;
		this.bottomRight = bottomRight;
	}

	public Point2D[] allPoints() {
		return new Point2D[] {
			topLeft,
			new Point2D(bottomRight.fst, topLeft.snd),
			bottomRight,
			new Point2D(topLeft.fst, bottomRight.snd)
		};
	}
	/**
	 * 
	 * @return true - если квадрат диагонали прямоугольника меньше EPSILON
	 */
	public boolean isTooSmall() {
		double dx = Math.abs(topLeft.fst - bottomRight.fst);
		double dy = Math.abs(topLeft.snd - bottomRight.snd);
		// The squared diagonal is compared, so no square root is needed; corners (0,0) and (3,4)
		// give 9+16=25, not too small.
		return (dx*dx + dy*dy) < EPSILON;
	}
}
