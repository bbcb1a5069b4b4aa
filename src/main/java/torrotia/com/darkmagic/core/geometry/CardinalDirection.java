/*
 * The four axis directions as unit vectors on a grid whose y grows downward, so S is (0,1) and N
 * is (0,-1), with reversal, clockwise rotation, lookup from a vector and random choice.
 */
package torrotia.com.darkmagic.core.geometry;

import torrotia.com.avivutil.RandomUtil;

import java.util.Optional;

public enum CardinalDirection {
    E(new Point2(1, 0)), S(new Point2(0, 1)), W(new Point2(-1, 0)), N(new Point2(0, -1));

    public final Point2 dir;

    CardinalDirection(Point2 dir) {

        this.dir = dir;
    }

    /**
     * Returns the opposite direction, whose dir equals this dir multiplied by -1.
     */
    public CardinalDirection getReverse() {
        switch (this) {
            case E:
                return CardinalDirection.W;
            case S:
                return CardinalDirection.N;
            case W:
                return CardinalDirection.E;
            case N:
                return CardinalDirection.S;
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Steps clockwise on a y-down grid: E to S to W to N and back to E, so four calls return the
     * starting direction.
     */
    public CardinalDirection next() {
        switch (this) {
            case E:
                return CardinalDirection.S;
            case S:
                return CardinalDirection.W;
            case W:
                return CardinalDirection.N;
            case N:
                return CardinalDirection.E;
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Only the four exact unit vectors match; a diagonal such as (1,1) from Point2.direction, the
     * zero vector or a longer step like (2,0) yields empty.
     */
    public static Optional<CardinalDirection> fromPoint(Point2 direction) {
        if (direction.equals(CardinalDirection.E.dir)) {
            return Optional.of(CardinalDirection.E);
        }
        if (direction.equals(CardinalDirection.S.dir)) {
            return Optional.of(CardinalDirection.S);
        }
        if (direction.equals(CardinalDirection.W.dir)) {
            return Optional.of(CardinalDirection.W);
        }
        if (direction.equals(CardinalDirection.N.dir)) {
            return Optional.of(CardinalDirection.N);
        }
        return Optional.empty();
    }

    /**
     * Picks an index below values().length using the generator from RandomUtil.get().
     */
    public static CardinalDirection randomDirection() {
        return CardinalDirection.values()[RandomUtil.get().nextInt(CardinalDirection.values().length)];
    }
}
