/*
 * Holds one animation sequence per compass direction and hands out the one for a requested facing.
 * With alwaysReset, every get resets all four sequences; otherwise only a newly chosen sequence is
 * reset, so repeated requests for one direction keep its progress. prev records the last sequence
 * returned and is the only field get changes. Two factories build sets either from index ranges
 * into one sheet or from single fixed cells.
 */
package torrotia.com.darkmagic.io.graphics.renderinstruction;

import torrotia.com.avivutil.Tuple;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.SpriteAsset;

public class CardinalDirectionAnimSet {

    private final AnimationSequence east;
    private final AnimationSequence south;
    private final AnimationSequence west;
    private final AnimationSequence north;
    private final boolean alwaysReset;
    /**
     * Null until the first get, so without alwaysReset the first call always resets the chosen
     * sequence.
     */
    private AnimationSequence prev;

    /**
     * Each Tuple's a and b are passed as the two index bounds of that direction's
     * SequentialAnimationSequence; all four share the asset, z-level and timing.
     */
    public static CardinalDirectionAnimSet sequentialSet(
            SpriteAsset asset,
            CommonGraphicalZLevels zLevel,
            int changeEvery,
            Tuple<Integer, Integer> indexRangeEast,
            Tuple<Integer, Integer> indexRangeSouth,
            Tuple<Integer, Integer> indexRangeWest,
            Tuple<Integer, Integer> indexRangeNorth,
            boolean alwaysReset) {
        return new CardinalDirectionAnimSet(
                new SequentialAnimationSequence(asset, zLevel.z, changeEvery, indexRangeEast.a, indexRangeEast.b),
                new SequentialAnimationSequence(asset, zLevel.z, changeEvery, indexRangeSouth.a, indexRangeSouth.b),
                new SequentialAnimationSequence(asset, zLevel.z, changeEvery, indexRangeWest.a, indexRangeWest.b),
                new SequentialAnimationSequence(asset, zLevel.z, changeEvery, indexRangeNorth.a, indexRangeNorth.b),
                alwaysReset);
    }

    /**
     * Each direction shows one fixed cell index with zero offset, and every get resets all four.
     */
    public static CardinalDirectionAnimSet staticSet(SpriteAsset asset, CommonGraphicalZLevels zLevel, int east, int south, int west, int north) {
        return new CardinalDirectionAnimSet(
                new StaticAnimationSequence(asset, zLevel, PixelPoint.zero(), east),
                new StaticAnimationSequence(asset, zLevel, PixelPoint.zero(), south),
                new StaticAnimationSequence(asset, zLevel, PixelPoint.zero(), west),
                new StaticAnimationSequence(asset, zLevel, PixelPoint.zero(), north),
                true);
    }

    public CardinalDirectionAnimSet(
            AnimationSequence east,
            AnimationSequence south,
            AnimationSequence west,
            AnimationSequence north,
            boolean alwaysReset
    ) {
        this.east = east;
        this.south = south;
        this.west = west;
        this.north = north;
        this.alwaysReset = alwaysReset;
    }

    public AnimationSequence get(CardinalDirection dir) {
        AnimationSequence sequence = getInner(dir);
        // A caller that fetches the sequence on every tick therefore finds it back at its start
        // each time; progress lasts only between fetches.
        if (this.alwaysReset) {
            reset();
        } else if (sequence != prev) {
            sequence.reset();
        }
        prev = sequence;
        return sequence;
    }

    private AnimationSequence getInner(CardinalDirection dir) {
        // Any direction other than E, S, W and N ends in the exception below.
        switch (dir) {
            case E:
                return this.east;
            case S:
                return this.south;
            case W:
                return this.west;
            case N:
                return this.north;
        }
        throw new IllegalStateException();
    }

    private void reset() {
        this.east.reset();
        this.south.reset();
        this.west.reset();
        this.north.reset();
    }

}
