/*
 * Checks that Point2D.fromArray reads the array as consecutive pairs with y first, so {55.7, 37.6}
 * gives fst 37.6 and snd 55.7. A null or empty array gives an empty list.
 */
package ru.pelronex.cap.web.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class Point2DTest {

	@Test
	public void fromArrayTakesPairsYFirst() {
		List<Point2D> points = Point2D.fromArray(new Double[] {55.7, 37.6, -33.9, 151.2});
		assertEquals(2, points.size());
		assertEquals(37.6, points.get(0).fst, 0);
		assertEquals(55.7, points.get(0).snd, 0);
		assertEquals(151.2, points.get(1).fst, 0);
		assertEquals(-33.9, points.get(1).snd, 0);
		assertTrue(Point2D.fromArray(null).isEmpty());
		assertTrue(Point2D.fromArray(new Double[0]).isEmpty());
	}
}
