/*
 * A pair of doubles used as a 2D point or vector. normalize snaps coordinates smaller than 1e-30
 * in magnitude to zero, and it runs on construction and after every subtract or add. fromArray
 * builds points from flat coordinate arrays.
 */
package ru.pelronex.cap.web.service;

import java.util.ArrayList;
import java.util.List;

public class Point2D extends Pair<Double, Double> implements Cloneable {
    public static final double EPSILON = 1e-30D;

    public Point2D() {
        this(0D, 0D);
    }

    protected Point2D normalize() {
        if(Math.abs(fst.doubleValue()) < EPSILON) {
            fst = 0D;
        }
        if(Math.abs(snd.doubleValue()) < EPSILON) {
            snd = 0D;
        }
        return this;
    }

    public Point2D(double x, double y) {
        super(Double.valueOf(x), Double.valueOf(y));
        normalize();
    }

    public Point2D substract(Point2D p) {
        return new Point2D(fst - p.fst, snd - p.snd).normalize();
    }

    public Point2D add(double factor, Point2D p) {
        return new Point2D(fst + factor * p.fst, snd + factor * p.snd).normalize();
    }

    /**
     * Reads the array in pairs, making each pair's second value the first coordinate. Null or
     * empty input gives an empty list, and the length must be even.
     */
    public static List<Point2D> fromArray(Double[] coordinates) {
        ArrayList<Point2D> resList = new ArrayList<>();
        if (coordinates == null || coordinates.length == 0) {
            return resList;
        }
        for (int i = 0, j = 1, len = coordinates.length; i < len; i += 2, j += 2) {
            resList.add(new Point2D(coordinates[j].doubleValue(), coordinates[i].doubleValue()).normalize());
        }
        return resList;
    }

}
