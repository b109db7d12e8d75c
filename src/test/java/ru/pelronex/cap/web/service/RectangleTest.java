/*
 * Checks two Rectangle helpers on tiny and simple cases.
 */
package ru.pelronex.cap.web.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RectangleTest {

	/**
	 * A width of 1e-16 counts as too small while a height of 1e-14 does not, so the cut-off lies
	 * between them.
	 */
	@Test
	public void isTooSmallComparesSquaredDiagonal() {
		assertTrue(new Rectangle(new Point2D(0, 0), new Point2D(1e-16, 0)).isTooSmall());
		assertFalse(new Rectangle(new Point2D(0, 1e-14), new Point2D(0, 0)).isTooSmall());
	}

	/**
	 * Corners come clockwise from top-left, reusing the two stored corner objects and building
	 * top-right and bottom-left.
	 */
	@Test
	public void allPointsGoAroundThePerimeter() {
		Rectangle r = new Rectangle(new Point2D(0, 10), new Point2D(20, 0));
		Point2D[] points = r.allPoints();
		assertSame(r.topLeft, points[0]);
		assertEquals(20, points[1].fst, 0);
		assertEquals(10, points[1].snd, 0);
		assertSame(r.bottomRight, points[2]);
		assertEquals(0, points[3].fst, 0);
		assertEquals(0, points[3].snd, 0);
	}
}
