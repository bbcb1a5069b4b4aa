/*
 * Immutable integer 2D vector, used both as a grid position and as an offset; every arithmetic
 * method returns a new instance, and equality and hashing compare x and y.
 */
package torrotia.com.darkmagic.core.geometry;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class Point2 {

    /**
     * A single origin instance returned by every zero() call; it can be shared because instances
     * never change.
     */
    private final static Point2 zero = new Point2(0, 0);
    private final int x;
    private final int y;

    public static Point2 of(int x, int y) {
        return new Point2(x, y);
    }

    public static Point2 zero() {
        return zero;
    }

    @JsonCreator
    public Point2(@JsonProperty("x") int x, @JsonProperty("y") int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Reads the x and y fields of a JSON object; a missing field makes get return null, and asInt
     * then throws NullPointerException.
     */
    public Point2(ObjectNode objectNode) {
        this.x = objectNode.get("x").asInt();
        this.y = objectNode.get("y").asInt();
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public Point2 add(int x, int y) {
        return new Point2(this.x + x, this.y + y);
    }


    public Point2 add(Point2 e) {
        return new Point2((this.getX() + e.getX()), (this.getY() + e.getY()));
    }

    public Point2 subtract(Point2 e) {
        return new Point2((this.getX() - e.getX()), (this.getY() - e.getY()));
    }

    public Point2 multiply(int factor) {
        return new Point2(x * factor, y * factor);
    }

    /**
     * Takes the sign of each component of p2 - p1: from (2,5) to (7,1) gives (1,-1), so diagonal
     * results are possible.
     */
    public static Point2 direction(Point2 p1, Point2 p2) {
        var sub = p2.subtract(p1);
        return new Point2(Integer.signum(sub.x), Integer.signum(sub.y));
    }

    /**
     * The result is truncated toward zero: from (0,0) to (3,3), the exact distance 4.24 becomes 4.
     */
    public static int euclideanDistance(Point2 p1, Point2 p2) {
        var sub = p2.subtract(p1);
        return (int) Math.sqrt(sub.x * sub.x + sub.y * sub.y);
    }

    /**
     * Sum of the absolute differences: from (1,2) to (4,0) gives 3 + 2 = 5.
     */
    public static int manhattanDistance(Point2 p1, Point2 p2) {
        Point2 v = manhattanVector(p1, p2);
        return v.getX() + v.getY();
    }

    public static Point2 manhattanVector(Point2 p1, Point2 p2) {
        return abs(p2.subtract(p1));
    }

    public static Point2 abs(Point2 p) {
        return new Point2(Math.abs(p.x), Math.abs(p.y));
    }

    @Override
    public String toString() {
        return "{" + x +  "," + y + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Point2 point2 = (Point2) o;

        if (x != point2.x) return false;
        return y == point2.y;
    }

    @Override
    public int hashCode() {
        // Uses the usual multiplier of 31, so (1,0) hashes to 31 and (0,1) hashes to 1.
        int result = x;
        result = 31 * result + y;
        return result;
    }
}
