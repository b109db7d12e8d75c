/*
 * Exercises the GeoUtils geometry and geohash helpers on small hand-made shapes with fixed
 * expected results, including boundary and axis cases. Rectangles are built from a top-left and a
 * bottom-right corner, with top holding the larger snd.
 */
package ru.pelronex.cap.web.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class GeoUtilsTest {

	private static Point2D p(double x, double y) {
		return new Point2D(x, y);
	}

	private static Rectangle rect(double left, double top, double right, double bottom) {
		return new Rectangle(p(left, top), p(right, bottom));
	}

	private static void assertRect(double left, double top, double right, double bottom, Rectangle r) {
		assertEquals(left, r.topLeft.fst, 1e-9);
		assertEquals(top, r.topLeft.snd, 1e-9);
		assertEquals(right, r.bottomRight.fst, 1e-9);
		assertEquals(bottom, r.bottomRight.snd, 1e-9);
	}

	/**
	 * A segment that only touches the first one at its own end, at (1, 0), gives null just like a
	 * parallel one.
	 */
	@Test
	public void segmentIntersection() {
		Point2D crossing = GeoUtils.findSegmentIntersection(p(0, 0), p(2, 0), p(1, -1), p(1, 1));
		assertEquals(1, crossing.fst, 1e-12);
		assertEquals(0, crossing.snd, 1e-12);
		assertNull(GeoUtils.findSegmentIntersection(p(0, 0), p(2, 0), p(0, 1), p(2, 1)));
		assertNull(GeoUtils.findSegmentIntersection(p(0, 0), p(2, 0), p(1, 0), p(1, 1)));
	}

	/**
	 * The L-shape tests a concave polygon: (3, 3) sits in the cut-out corner. Rectangle edges
	 * count as inside, so corners pass and points 0.001 outside fail.
	 */
	@Test
	public void pointInPolygonAndRectangle() {
		List<Point2D> lShape = Arrays.asList(p(0, 0), p(4, 0), p(4, 1), p(1, 1), p(1, 4), p(0, 4));
		assertTrue(GeoUtils.isPointInside(p(0.5, 3), lShape));
		assertFalse(GeoUtils.isPointInside(p(3, 3), lShape));
		assertFalse(GeoUtils.isPointInside(p(0, 0), Arrays.asList(p(0, 0))));

		Rectangle r = rect(0, 10, 10, 0);
		assertTrue(GeoUtils.isPointInside(p(0, 10), r));
		assertTrue(GeoUtils.isPointInside(p(10, 0), r));
		assertFalse(GeoUtils.isPointInside(p(10.001, 5), r));
		assertFalse(GeoUtils.isPointInside(p(5, -0.001), r));
	}

	/**
	 * The box uses the smallest fst as left, the largest snd as top, the largest fst as right and
	 * the smallest snd as bottom: (1,3), (5,-2) and (2,7) give 1, 7, 5, -2.
	 */
	@Test
	public void boundingRectangleOfPolygon() {
		assertRect(1, 7, 5, -2, GeoUtils.getRectangle(Arrays.asList(p(1, 3), p(5, -2), p(2, 7))));
		assertRect(-74.2, -40.5, -73.7, -40.9,
				GeoUtils.getRectangle(Arrays.asList(p(-74.2, -40.5), p(-73.7, -40.5), p(-73.7, -40.9))));
	}

	/**
	 * The band from (-5,4) to (15,6) has no vertex inside r, and r has no corner inside it, so
	 * only edge crossings can detect it. The triangle's hypotenuse is x + y = 39, so every cell's
	 * bottom-left corner must lie on the triangle's side of it.
	 */
	@Test
	public void rectanglesAndPolygonsIntersect() {
		Rectangle r = rect(0, 10, 10, 0);
		assertTrue(GeoUtils.isIntersected(r, rect(5, 15, 15, 5)));
		assertFalse(GeoUtils.isIntersected(r, rect(0, 30, 10, 20)));
		assertFalse(GeoUtils.isIntersected(r, rect(0, -20, 10, -30)));
		assertFalse(GeoUtils.isIntersected(r, rect(20, 10, 30, 0)));
		assertFalse(GeoUtils.isIntersected(r, rect(-30, 10, -20, 0)));

		assertTrue(GeoUtils.isIntersected(Arrays.asList(p(1, 1), p(20, 1), p(1, 20)), r));
		assertTrue(GeoUtils.isIntersected(Arrays.asList(p(-5, -5), p(20, -5), p(-5, 20)), r));
		assertTrue(GeoUtils.isIntersected(Arrays.asList(p(-5, 4), p(15, 4), p(15, 6), p(-5, 6)), r));
		assertFalse(GeoUtils.isIntersected(Arrays.asList(p(11, 11), p(20, 11), p(11, 20)), r));

		List<Rectangle> cells = GeoUtils.getIntersectionRectangles(Arrays.asList(p(1, 1), p(38, 1), p(1, 38)),
				rect(0, 40, 40, 0));
		assertEquals(10, cells.size());
		for (Rectangle cell : cells) {
			assertTrue(cell.bottomRight.snd + cell.topLeft.fst < 39);
		}
	}

	/**
	 * Two equal rectangles give a single hash, so duplicates are dropped.
	 */
	@Test
	public void geoHashOfPointAndRectangle() {
		String hash = GeoUtils.buildGeoHash(10, 20);
		assertEquals(10, hash.length());
		assertEquals('c', hash.charAt(0));
		assertEquals("exxxxxxxxx", GeoUtils.buildGeoHash(rect(0, 90, 90, 45)));
		List<String> hashes = GeoUtils.buildGeoHash(Arrays.asList(rect(0, 90, 90, 45), rect(0, 90, 90, 45)));
		assertEquals(Arrays.asList("exxxxxxxxx"), hashes);
	}

	/**
	 * fromArray reads pairs y first, so the first corner here has fst 37.3 and snd 55.5.
	 */
	@Test
	public void geoHashCoverOfPolygon() {
		assertCovered(Point2D.fromArray(new Double[] {55.5, 37.3, 55.9, 37.3, 55.9, 37.9, 55.5, 37.9}));
		assertCovered(Point2D.fromArray(new Double[] {40.5, -74.2, 40.9, -74.2, 40.9, -73.7, 40.5, -73.7}));
		assertCovered(Point2D.fromArray(new Double[] {-34.0, 151.0, -33.7, 151.0, -33.7, 151.3, -34.0, 151.3}));
	}

	/**
	 * Since indexOf gives -1 when no 'x' is present, each cover hash must hold an 'x' at index 3
	 * or later. Each corner's point hash must start with the non-x part of some cover hash.
	 */
	private static void assertCovered(List<Point2D> polygon) {
		List<String> hashes = GeoUtils.getGeoHash(polygon, 5);
		for (String h : hashes) {
			assertTrue(hashes.toString(), h.indexOf('x') >= 3);
		}
		for (Point2D corner : polygon) {
			String pointHash = GeoUtils.buildGeoHash(corner.fst, corner.snd);
			assertTrue(pointHash + " " + hashes,
					hashes.stream().anyMatch(h -> pointHash.startsWith(h.replace("x", ""))));
		}
	}

	/**
	 * The one cell spans 5.625 in fst and 2.8125 in snd.
	 */
	@Test
	public void coverRectanglesOfViewport() {
		List<Rectangle> cover = GeoUtils.getCoverRectangles(rect(37.3, 55.9, 37.9, 55.5), 4);
		assertEquals(1, cover.size());
		assertRect(33.75, 56.25, 39.375, 53.4375, cover.get(0));
	}

	/**
	 * A radius of 1000 yields one rectangle, or two for each center coordinate that is 0. A huge
	 * radius gives one rectangle spanning the full range.
	 */
	@Test
	public void pointInDirectionAndCircle() {
		Point2D north = GeoUtils.getPointInDirection(p(0, 0), 111226, 0);
		assertEquals(1, north.fst, 1e-3);
		assertEquals(0, north.snd, 1e-9);

		assertEquals(1, GeoUtils.getRectForCircle(p(10, 20), 1000).size());
		assertEquals(2, GeoUtils.getRectForCircle(p(0, 20), 1000).size());
		assertEquals(2, GeoUtils.getRectForCircle(p(10, 0), 1000).size());
		assertEquals(4, GeoUtils.getRectForCircle(p(0, 0), 1000).size());
		List<Rectangle> earth = GeoUtils.getRectForCircle(p(10, 20), 6372795);
		assertEquals(1, earth.size());
		assertRect(-180, 90, 180, -90, earth.get(0));
	}
}
