/*
 * Base for terrain that any agent may occupy and whose every edge is open; edge levels always
 * mirror the tile's logical z level and setEdgeZLevel is ignored, so edges cannot be blocked.
 */
package torrotia.com.darkmagic.core.matter.terrain;

import torrotia.com.darkmagic.core.geometry.AbstractPointable;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;

public abstract class AbstractOpenTerrain extends AbstractPointable implements Terrain {

    @Override
    public boolean canBeOccupiedByAgent() {
        return true;
    }

    @Override
    public boolean isOpenEdge(final CardinalDirection direction) {
        return true;
    }

    @Override
    public int getEdgeZLevel(final CardinalDirection direction) {
        return getLogicalZLevel();
    }

    @Override
    public void setEdgeZLevel(final CardinalDirection direction, final int z) {
        // does nothing cuz open
    }

}
