/*
 * Immutable pixel offset wrapping a Point2, with value equality and hashing delegated to that
 * point. The factories return one shared zero instance for (0, 0), which lets add and subtract
 * skip work through a reference check.
 */
package torrotia.com.darkmagic.io.graphics;

import torrotia.com.darkmagic.GlobalConstants;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Objects;

public class PixelPoint {

    private final static PixelPoint zero = new PixelPoint(0,0);

    public static PixelPoint zero() {
        return zero;
    }

    public static PixelPoint of(int x, int y) {
        // Only the factories share zero; add, subtract and ofSquare can build a fresh zero, e.g.
        // (1,1) + (-1,-1), which the == shortcuts miss but equals still matches.
        return x == 0 && y == 0 ? zero() : new PixelPoint(x,y);
    }

    public static PixelPoint of(Point2 inner) {
        return inner.equals(Point2.zero()) ? zero() : new PixelPoint(inner);
    }

    public static PixelPoint fromJson(ObjectNode objectNode) {
        PixelPoint point = new PixelPoint(objectNode);
        return point.equals(zero) ? zero() : point;
    }

    private final Point2 inner;

    private PixelPoint(Point2 inner) {
        this.inner = inner;
    }

    private PixelPoint(int x, int y) {
        this.inner = Point2.of(x, y);
    }

    private PixelPoint(ObjectNode objectNode) {
        this.inner = new Point2(objectNode);
    }

    public int getX() {
        return inner.getX();
    }

    public int getY() {
        return inner.getY();
    }

    @Override
    public String toString() {
        return inner.toString();
    }

    public PixelPoint add(PixelPoint point) {
        // Either operand being the shared zero returns the other unchanged, without allocating.
        if(point == zero()) return this;
        if(this == zero()) return point;
        return new PixelPoint(this.inner.add(point.inner));
    }
    public PixelPoint subtract(PixelPoint point) {
        // There is no shortcut for this being zero, because 0 − p is the negated point, not p.
        if(point == zero()) return this;
        return new PixelPoint(this.inner.subtract(point.inner));
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || getClass() != o.getClass()) return false;
        PixelPoint that = (PixelPoint) o;
        return inner.equals(that.inner);
    }

    public Point2 getInner() {
        return inner;
    }

    @Override
    public int hashCode() {
        return Objects.hash(inner);
    }

    /**
     * Both axes use imgHeight + padding as the step, e.g. imgHeight 30, padding 2 and position (3,
     * 1) give (96, 32).
     */
    public static PixelPoint ofSquare(int imgHeight, Point2 position, int padding) {
        int verticalDistance = imgHeight + padding;
        int horizontalDistance = imgHeight + padding;
        return new PixelPoint(position.getX() * horizontalDistance, position.getY() * verticalDistance);
    }

    public static PixelPoint getReverseSquareOffset(PixelPoint offset, CardinalDirection direction) {
        // Steps back one square against the direction: the direction's vector times
        // SQUARE_PIXEL_DISTANCE, subtracted from offset.
        return offset.subtract(new PixelPoint(direction.dir.multiply(GlobalConstants.SQUARE_PIXEL_DISTANCE)));
    }
}
