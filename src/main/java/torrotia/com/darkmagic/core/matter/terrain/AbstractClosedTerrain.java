package torrotia.com.darkmagic.core.matter.terrain;

import torrotia.com.darkmagic.core.geometry.AbstractPointable;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;

/**
 * A closed terrain is impassable: it can never be occupied by an agent
 * and none of its edges are open.
 */
public abstract class AbstractClosedTerrain extends AbstractPointable implements Terrain {

    /**
     * Both checks are fixed answers; neither reads the z levels.
     */
    @Override
    public boolean canBeOccupiedByAgent() {
        return false;
    }


    @Override
    public boolean isOpenEdge(final CardinalDirection direction) {
        return false;
    }

    /**
     * Every edge reports the tile level, but isOpenEdge stays false whatever this returns.
     */
    @Override
    public int getEdgeZLevel(final CardinalDirection direction) {
        return getLogicalZLevel();
    }

    /**
     * Ignored, so getEdgeZLevel keeps following the logical level.
     */
    @Override
    public void setEdgeZLevel(final CardinalDirection direction, final int z) {
        // does nothing cuz closed
    }

}
