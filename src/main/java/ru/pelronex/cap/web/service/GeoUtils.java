/*
 * Provides planar geometry on Point2D and Rectangle, plus a grid-based hash that turns polygons
 * and rectangles into fixed-length cell codes. Areas are split repeatedly into 4x4 grids.
 * getRectanglesToDiscover zooms into a single hit cell, and fillRectangleList and
 * buildCoverRectsImpl recurse until enough cells are hit. getGeoHash then checks the candidates
 * against the exact polygon, and buildGeoHash names each kept rectangle. A code has one character
 * per level for 10 levels, picked by getGeoChar and fillCellComponents descending from EARTH, with
 * unresolved levels padded by 'x'. All methods are static and share only constants.
 */
package ru.pelronex.cap.web.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GeoUtils {

    private GeoUtils() {
    }

    /**
     * Whole-world bounds: the first coordinate spans -180 to 180 and the second 90 down to -90.
     * Every grid descent and every point hash starts from here.
     */
    private static final Rectangle EARTH = new Rectangle(new Point2D(-180D, 90D), new Point2D(180D, -90D));
    /**
     * In meters, because getPointInDirection divides a distance in meters by it to get an angle in
     * radians.
     */
    private static final double EARTH_RADIUS = 6372795D;

    /**
     * Writes each segment's line as a*x + b*y + d = 0, with normal (-dy, dx). It then requires
     * each segment's endpoints to lie strictly on opposite sides of the other line. Touching,
     * shared endpoints and collinear segments therefore give null. Example: (0,0)-(2,2) against
     * (0,2)-(2,0) gives side values -4 and 4, so u = 4/8 = 0.5 and the result is start1 + 0.5*dir1
     * = (1,1).
     */
    public static Point2D findSegmentIntersection(Point2D start1, Point2D end1, Point2D start2, Point2D end2) {
        Point2D dir1 = end1.substract(start1); // vector
        Point2D dir2 = end2.substract(start2); // vector

        double a1 = -dir1.snd;
        double b1 = +dir1.fst;
        double d1 = -(a1 * start1.fst + b1 * start1.snd);

        double a2 = -dir2.snd;
        double b2 = +dir2.fst;
        double d2 = -(a2 * start2.fst + b2 * start2.snd);

        double seg1_line2_start = a2 * start1.fst + b2 * start1.snd + d2;
        double seg1_line2_end = a2 * end1.fst + b2 * end1.snd + d2;

        double seg2_line1_start = a1 * start2.fst + b1 * start2.snd + d1;
        double seg2_line1_end = a1 * end2.fst + b1 * end2.snd + d1;

        if (seg1_line2_start * seg1_line2_end >= 0 || seg2_line1_start * seg2_line1_end >= 0) {
            return null;
        }

        double u = seg1_line2_start / (seg1_line2_start - seg1_line2_end);
        return start1.add(u, dir1);
    }

    /**
     * Counts crossings of the horizontal line through the point by edges passing on its negative-x
     * side. Each vertex is paired with the previous one, starting with the last, so the polygon
     * closes itself. The sign of t, the cross product of the two vertex offsets, tells which side
     * the edge passes. A vertex level with the point counts as above, so a crossing through a
     * shared vertex is counted once. An odd count means inside.
     */
    public static boolean isPointInside(Point2D point, List<Point2D> polygon) {
        if (polygon.size() <= 1) {
            return false;
        }
        int intersections_num = 0;
        int prev = polygon.size() - 1;
        boolean prev_under = polygon.get(prev).snd < point.snd;
        int len = polygon.size();
        for (int i = 0; i < len; i++) {
            boolean cur_under = polygon.get(i).snd < point.snd;
            Point2D a = polygon.get(prev).substract(point);
            Point2D b = polygon.get(i).substract(point);
            double t = a.fst * (b.snd - a.snd) - a.snd * (b.fst - a.fst);
            if (cur_under && !prev_under && t > 0) {
                intersections_num++;
            }

            if (!cur_under && prev_under && t < 0) {
                intersections_num++;
            }
            prev = i;
            prev_under = cur_under;
        }
        return (intersections_num & 1) != 0;
    }

    /**
     * Bounding box with topLeft at (min first, max second) and bottomRight at (max first, min
     * second). An empty input leaves the start values, giving a box whose minimums exceed its
     * maximums.
     */
    public static Rectangle getRectangle(Iterable<Point2D> polygon) {
        double minX = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        for (Point2D point : polygon) {
            minX = Math.min(point.fst, minX);
            maxX = Math.max(point.fst, maxX);
            minY = Math.min(point.snd, minY);
            maxY = Math.max(point.snd, maxY);
        }
        Point2D topLeft = new Point2D(minX, maxY);
        Point2D bottomRight = new Point2D(maxX, minY);
        return new Rectangle(topLeft, bottomRight);
    }

    public static boolean isPointInside(Point2D point, Rectangle rect) {
        return isPointInside(point.fst, point.snd, rect);
    }

    /**
     * Edges count as inside. Expects topLeft.fst <= bottomRight.fst and bottomRight.snd <=
     * topLeft.snd, as getRectangle produces.
     */
    public static boolean isPointInside(double x, double y, Rectangle rect) {
        Point2D topLeft = rect.topLeft;
        Point2D bottomRight = rect.bottomRight;
        return topLeft.fst <= x && x <= bottomRight.fst &&
                y <= topLeft.snd && bottomRight.snd <= y;
    }

    /**
     * Returns false only when one box lies entirely left of, right of, above or below the other,
     * so boxes that merely touch count as intersecting.
     */
    public static boolean isIntersected(Rectangle r1, Rectangle r2) {
        return !(r1.bottomRight.fst < r2.topLeft.fst ||
                r1.bottomRight.snd > r2.topLeft.snd ||
                r1.topLeft.fst > r2.bottomRight.fst ||
                r1.topLeft.snd < r2.bottomRight.snd);
    }

    /**
     * Splits discoverArea into a 4x4 grid of quarter-width, quarter-height cells. Returns the
     * cells the polygon intersects, scanning columns left to right and each column bottom to top.
     */
    public static List<Rectangle> getIntersectionRectangles(List<Point2D> polygon, Rectangle discoverArea) {
        double x0 = discoverArea.topLeft.fst;
        double x1 = discoverArea.bottomRight.fst;
        double y0 = discoverArea.bottomRight.snd;
        double y1 = discoverArea.topLeft.snd;

        double deltaX = (1D / 4) * (x1 - x0);
        double deltaY = (1D / 4) * (y1 - y0);

        List<Rectangle> resList = new ArrayList<>(16);
        for (double x = x0; x < x1; x += deltaX) {
            for (double y = y0; y < y1; y += deltaY) {
                Point2D topLeft = new Point2D(x, y + deltaY);
                Point2D bottomRight = new Point2D(x + deltaX, y);
                Rectangle r = new Rectangle(topLeft, bottomRight);
                if (isIntersected(polygon, r)) {
                    resList.add(r);
                }
            }
        }
        return resList;
    }

    /**
     * Keeps zooming while exactly one grid cell touches rect, and returns once zero cells or at
     * least two touch. Because touching edges count, a rect lying on a cell boundary stops the
     * zoom. Example: a rect inside one 90 by 45 EARTH cell makes that cell the new area, which is
     * then split into 22.5 by 11.25 cells.
     */
    public static List<Rectangle> getRectanglesToDiscover(Rectangle rect, Rectangle discoverArea) {
        double x0 = discoverArea.topLeft.fst;
        double x1 = discoverArea.bottomRight.fst;
        double y0 = discoverArea.bottomRight.snd;
        double y1 = discoverArea.topLeft.snd;

        double deltaX = (1D / 4) * (x1 - x0);
        double deltaY = (1D / 4) * (y1 - y0);

        ArrayList<Rectangle> resList = new ArrayList<>(16);
        while (true) {
            // split the area into a 4x4 grid and keep the cells intersecting rect
            for (double x = x0; x < x1; x += deltaX) {
                for (double y = y0; y < y1; y += deltaY) {
                    Point2D topLeft = new Point2D(x, y + deltaY);
                    Point2D bottomRight = new Point2D(x + deltaX, y);
                    Rectangle r = new Rectangle(topLeft, bottomRight);
                    if (isIntersected(rect, r)) {
                        resList.add(r);
                    }
                }
            }
            if (resList.size() != 1) {
                return resList;
            }
            // exactly one cell matched: zoom into it
            Rectangle r = resList.get(0);
            x0 = r.topLeft.fst;
            y0 = r.bottomRight.snd;
            x1 = r.bottomRight.fst;
            y1 = r.topLeft.snd;
            // The new area is exactly one old cell, so quartering the step again yields a 4x4 grid
            // over it.
            deltaX /= 4;
            deltaY /= 4;

            // Cleared so the next pass collects only cells of the zoomed grid.
            resList.clear();
        }
    }

    /**
     * Runs three checks, cheapest first. It tests for a polygon vertex inside the rectangle, then
     * a rectangle corner inside the polygon. It then tests every polygon edge against each edge
     * joining consecutive entries of allPoints. The modulo on in and jn pairs the last point with
     * the first, closing both outlines. The last check finds only strict crossings.
     */
    public static boolean isIntersected(List<Point2D> polygon, Rectangle rect) {
        for (Point2D p : polygon) {
            if (isPointInside(p, rect)) {
                return true;
            }
        }

        Point2D[] rectPoints = rect.allPoints();
        for (Point2D p : rectPoints) {
            if (isPointInside(p, polygon)) {
                return true;
            }
        }
        for (int i = 0, in = 1, len1 = polygon.size(); i < len1; i++, in++) {
            for (int j = 0, jn = 1, len2 = rectPoints.length; j < len2; j++, jn++) {
                if (findSegmentIntersection(polygon.get(i), polygon.get(in % len1), rectPoints[j], rectPoints[jn % len2])
                        != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A cell where four or more sub-cells touch the polygon's bounding box is kept whole. With
     * fewer, the method recurses into each touching sub-cell one level deeper. Reaching maxLevel,
     * or isTooSmall returning true, adds nothing, so that branch drops out.
     * getRectanglesToDiscover may zoom several times within one call, so level counts calls rather
     * than grid depth.
     */
    private static void fillRectangleList(Rectangle polygonRect, Rectangle rectToDiscover, List<Rectangle> rectList,
            int level, int maxLevel) {
        if (level >= maxLevel || rectToDiscover.isTooSmall()) {
            return;
        }
        List<Rectangle> res = getRectanglesToDiscover(polygonRect, rectToDiscover);
        if (res.size() >= 4) {
            rectList.add(rectToDiscover);
        } else {
            for (Rectangle r : res) {
                fillRectangleList(polygonRect, r, rectList, level + 1, maxLevel);
            }
        }
    }

    /**
     * First narrows EARTH to cells near the polygon's bounding box, then checks each candidate
     * against the polygon itself. A candidate with more than two of its 16 sub-cells touching the
     * polygon is kept whole. Otherwise only its touching sub-cells are kept, possibly none. The
     * kept rectangles become deduplicated hash strings.
     */
    public static List<String> getGeoHash(List<Point2D> polygon, int maxLevel) {
        Rectangle polygonRect = GeoUtils.getRectangle(polygon);
        List<Rectangle> rectanglesToDiscover = GeoUtils.getRectanglesToDiscover(polygonRect, EARTH);
        List<Rectangle> rectanglesToDiscover2 = new ArrayList<>();
        Collection<Rectangle> rectRes = new ArrayList<>();
        for (Rectangle r : rectanglesToDiscover) {
            fillRectangleList(polygonRect, r, rectanglesToDiscover2, 1, maxLevel);
        }
        for (Rectangle r : rectanglesToDiscover2) {
            if (isIntersected(polygon, r)) {
                List<Rectangle> subRect = GeoUtils.getIntersectionRectangles(polygon, r);
                if (subRect.size() > 2) {
                    rectRes.add(r);
                } else {
                    rectRes.addAll(subRect);
                }
            }
        }

        return GeoUtils.buildGeoHash(rectRes);
    }

    /**
     * Starts the descent at level 0, so maxLevel 1 returns EARTH alone.
     */
    public static List<Rectangle> getCoverRectangles(Rectangle viewPort, int maxLevel) {
        List<Rectangle> rectList = new ArrayList<>();
        buildCoverRectsImpl(viewPort, EARTH, rectList, 0, maxLevel);
        return rectList;
    }

    /**
     * Computes the great-circle destination from p, read as (latitude, longitude) in degrees. It
     * travels distanceInMeters along heading dirAngle in radians, where the cosine of the heading
     * moves latitude and the sine moves longitude. The longitude offset comes from asin, so it
     * stays within ±90 degrees. Example: from (0,0) with heading 0 and about 111226 m, l is π/180
     * and the result is (1,0).
     */
    public static Point2D getPointInDirection(Point2D p, double distanceInMeters, double dirAngle) {

        double l = (distanceInMeters / EARTH_RADIUS);

        double lat = Math.PI * p.fst / 180;

        double latDestSin = Math.sin(lat) * Math.cos(l) + Math.cos(lat) * Math.sin(l) * Math.cos(dirAngle);
        double latDest = 180 * Math.asin(latDestSin) / (Math.PI);

        double latDestCos = Math.cos(Math.PI * latDest / 180);

        double longDeltaSin = Math.sin(dirAngle) * Math.sin(l) / latDestCos;
        double longDelta = Math.asin(longDeltaSin);
        double longDest = p.snd + 180 * longDelta / (Math.PI);

        return new Point2D(latDest, longDest);
    }

    /**
     * Finds the corners of a box around the circle at distance r√2 along headings 3π/4 and 7π/4.
     * These give the low-latitude/high-longitude corner first and the high-latitude/low-longitude
     * corner second. If the corners' latitudes or longitudes have opposite signs, the box is cut
     * along zero into two pieces, or into four when both do. A corner coordinate of exactly zero
     * gives sign 0 and no cut.
     */
    public static List<Rectangle> getRectForCircle(Point2D p, double r) {
        if (r >= EARTH_RADIUS) {
            return Arrays.asList(EARTH);
        }
        double dist = r * Math.sqrt(2);
        Point2D[] points = new Point2D[]{getPointInDirection(p, dist, 3 * Math.PI / 4),
                getPointInDirection(p, dist, 7 * Math.PI / 4)};
        int latSign = sign(points[0].fst) * sign(points[1].fst);
        int longSign = sign(points[0].snd) * sign(points[1].snd);
        if (latSign < 0 && longSign < 0) {
            Point2D zero = new Point2D(0D, 0D);
            Rectangle[] rectList = new Rectangle[]{new Rectangle(points[1], zero),
                    new Rectangle(new Point2D(0D, points[1].snd), new Point2D(points[0].fst, 0D)),
                    new Rectangle(zero, points[0]),
                    new Rectangle(new Point2D(points[1].fst, 0D), new Point2D(0D, points[0].snd))};
            return Arrays.asList(rectList);
        } else if (latSign < 0) {
            return Arrays
                    .asList(new Rectangle(points[1], new Point2D(0D, points[0].snd)),
                            new Rectangle(new Point2D(0D, points[1].snd), points[0]));
        } else if (longSign < 0) {
            return Arrays.asList(new Rectangle(points[1], new Point2D(points[0].fst, 0D)),
                    new Rectangle(new Point2D(points[1].fst, 0D), points[0]));
        }
        return Arrays.asList(new Rectangle(points[1], points[0]));
    }

    /**
     * Adds discoverArea whole when level reaches maxLevel - 1, or when at least maxLevel - 1 grid
     * cells touch rect. Otherwise it recurses into each touching cell, and zero touching cells add
     * nothing. One maxLevel thus bounds both depth and the split threshold. With maxLevel 4, an
     * area is split only while at most two cells touch, and never below level 3.
     */
    public static void buildCoverRectsImpl(Rectangle rect, Rectangle discoverArea, List<Rectangle> resList, int level,
            int maxLevel) {
        if (level == maxLevel - 1) {
            resList.add(discoverArea);
            return;
        }
        double x0 = discoverArea.topLeft.fst;
        double x1 = discoverArea.bottomRight.fst;
        double y0 = discoverArea.bottomRight.snd;
        double y1 = discoverArea.topLeft.snd;

        double deltaX = (1D / 4) * (x1 - x0);
        double deltaY = (1D / 4) * (y1 - y0);

        Collection<Rectangle> rectList = new ArrayList<>(16);
        // split the area into a 4x4 grid and keep the cells intersecting rect
        for (double x = x0; x < x1; x += deltaX) {
            for (double y = y0; y < y1; y += deltaY) {
                Point2D topLeft = new Point2D(x, y + deltaY);
                Point2D bottomRight = new Point2D(x + deltaX, y);
                Rectangle r = new Rectangle(topLeft, bottomRight);
                if (isIntersected(rect, r)) {
                    rectList.add(r);
                }
            }
        }
        if (rectList.size() < maxLevel - 1) {
            for (Rectangle r : rectList) {
                buildCoverRectsImpl(rect, r, resList, level + 1, maxLevel);
            }
        } else {
            resList.add(discoverArea);
        }
    }

    /**
     * Holds one character per sub-cell, indexed by i + 4 * j in getGeoChar: i is the first-axis
     * band and j the second-axis band.
     */
    private static final char[] geoChars = { 'a', 'b', 'e', 'f', '8', '9', 'c', 'd', '2', '3', '6', '7', '0', '1',
            '4', '5' };

    /**
     * Holds the result of one level: its character and the chosen sub-cell's bounds, which become
     * the search area for the next level.
     */
    private static class GeoArea {
        char ch;
        double tlLatitude;
        double tlLongitude;
        double brLatitude;
        double brLongitude;
    }

    /**
     * Cuts the area into four bands per axis and finds both bands in one loop, stopping once both
     * are found. First-axis bands run upward from tlLatitude as half-open [lx0, lx1). Second-axis
     * bands run downward from tlLongitude, because dLng is negative, as [lt1, lt0). Example at
     * EARTH: 10 falls in [0, 90), so i = 2, and 20 falls in [0, 45), so j = 1, giving index 6.
     */
    private static GeoArea getGeoChar(double latitude, double longitude, double tlLatitude, double tlLongitude,
            double brLatitude, double brLongitude) {

        double dLat = (1D / 4) * (brLatitude - tlLatitude);
        double dLng = (1D / 4) * (brLongitude - tlLongitude);

        int i = -1;
        int j = -1;

        double lt0 = tlLongitude;
        double lt1 = tlLongitude + dLng;

        double lx0 = tlLatitude;
        double lx1 = tlLatitude + dLat;

        GeoArea res = new GeoArea();
        int compCounter = 0;
        for (int idx = 0; idx < 4 && compCounter < 2; idx++) {
            if (i == -1) {
                if (latitude >= lx0 && latitude < lx1) {
                    i = idx;
                    res.tlLatitude = lx0;
                    res.brLatitude = lx1;
                    ++compCounter;
                } else {
                    lx0 = lx1;
                    lx1 = lx1 + dLat;
                }
            }
            if (j == -1) {
                if (longitude >= lt1 && longitude < lt0) {
                    j = idx;
                    res.tlLongitude = lt0;
                    res.brLongitude = lt1;
                    ++compCounter;
                } else {
                    lt0 = lt1;
                    lt1 = lt1 + dLng;
                }
            }
        }
        res.ch = geoChars[i + 4 * j];
        return res;
    }

    /**
     * Hashes each rectangle. The HashSet drops duplicate codes, so the list has no repeats and no
     * defined order.
     */
    public static List<String> buildGeoHash(Collection<Rectangle> rectList) {
        Set<String> res = new HashSet<>(rectList.size());
        for (Rectangle r : rectList) {
            res.add(buildGeoHash(r));
        }
        return new ArrayList<>(res);
    }

    /**
     * Hashes two sample points a quarter and three quarters along the first axis, both a quarter
     * of the way from topLeft toward bottomRight on the second. Their common prefix is the deepest
     * grid cell holding both points. The rest is padded with 'x' to 10 characters, so points
     * differing at the first level give ten 'x'.
     */
    public static String buildGeoHash(Rectangle rect) {
        Point2D topLeft = rect.topLeft;
        Point2D bottomRight = rect.bottomRight;
        String s1 = buildGeoHash((3 * topLeft.fst + bottomRight.fst) / 4, (3 * topLeft.snd + bottomRight.snd) / 4);
        String s2 = buildGeoHash((topLeft.fst + 3 * bottomRight.fst) / 4, (3 * topLeft.snd + bottomRight.snd) / 4);
        StringBuilder sb = new StringBuilder();
        int len = s1.length();
        for (int i = 0; i < len; i++) {
            char c1 = s1.charAt(i);
            char c2 = s2.charAt(i);
            if (c1 != c2) {
                break;
            }
            sb.append(c1);
        }
        // '10' - level
        for (int i = sb.length(); i < 10; i++) {
            sb.append('x');
        }
        return sb.toString();
    }

    /**
     * Descends 10 levels from EARTH, appending one character per level.
     */
    public static String buildGeoHash(double latitude, double longitude) {
        StringBuilder sb = new StringBuilder();
        Point2D eTopLeft = EARTH.topLeft;
        Point2D eBottomRight = EARTH.bottomRight;
        fillCellComponents(latitude, longitude, eTopLeft.fst, eTopLeft.snd, eBottomRight.fst, eBottomRight.snd, 10, 1,
                sb);
        return sb.toString();
    }

    /**
     * Recurses from level up to maxLevel inclusive, each call searching only the sub-cell that
     * getGeoChar picked.
     */
    private static void fillCellComponents(double latitude, double longitude, double tlLatitude, double tlLongitude,
            double brLatitude, double brLongitude, int maxLevel, int level, StringBuilder sb) {
        if (level > maxLevel) {
            return;
        }
        GeoArea res = getGeoChar(latitude, longitude, tlLatitude, tlLongitude, brLatitude, brLongitude);
        sb.append(res.ch);
        fillCellComponents(latitude, longitude, res.tlLatitude, res.tlLongitude, res.brLatitude, res.brLongitude,
                maxLevel, level + 1, sb);
    }

    /**
     * Returns 0 for zero, so getRectForCircle makes no cut along an axis a corner lies exactly on.
     */
    public static int sign(double arg) {
        if (arg == 0) {
            return 0;
        }
        return arg > 0 ? 1 : -1;
    }

}
