/*
 * Axis-aligned integer rectangle given by two corner points, with both corners counted as inside;
 * equality and hashing compare the corners.
 */
package torrotia.com.darkmagic.core.geometry;

import torrotia.com.avivutil.Require;

import java.util.Objects;

public class Bounds {

    private final Point2 lower;
    private final Point2 upper;

    /**
     * Both coordinates of lower must be strictly smaller than upper's, so a rectangle of zero
     * width or zero height is refused.
     */
    public Bounds(Point2 lower, Point2 upper) {
        Require.isTrue(lower.getX() < upper.getX());
        Require.isTrue(lower.getY() < upper.getY());
        this.lower = lower;
        this.upper = upper;
    }

    public Point2 getLower() {
        return lower;
    }

    public Point2 getUpper() {
        return upper;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Bounds bounds = (Bounds) o;
        return Objects.equals(lower, bounds.lower) &&
                Objects.equals(upper, bounds.upper);
    }

    @Override
    public int hashCode() {
        return Objects.hash(lower, upper);
    }

    /**
     * Inclusive on all four edges: for (0,0)-(4,2), the point (4,2) is inside and (5,2) is not.
     */
    public boolean contains(Point2 point2) {
        return point2.getX() <= getUpper().getX() && point2.getX() >= getLower().getX()
                && point2.getY() <= getUpper().getY() && point2.getY() >= getLower().getY();
    }

    /**
     * Gives the difference of the corners, not a cell count: (0,0)-(4,2) yields (4,2), although
     * the inclusive range spans 5 by 3 cells.
     */
    public Point2 size() {
        return upper.subtract(lower);
    }

    @Override
    public String toString() {
        return lower.toString().concat("-").concat(upper.toString());
    }

}
