/*
 * Keeps a z level for each cardinal edge and treats an edge as open when its level is at or below
 * the tile's logical z level, which subclasses supply. Edge levels start at 0 until setEdgeZLevel
 * assigns them, so subclasses set them once the tile level is known. Whether an agent may occupy
 * the tile is a separate flag that defaults to true.
 */
package torrotia.com.darkmagic.core.matter.terrain;

import torrotia.com.darkmagic.core.geometry.AbstractPointable;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.io.graphics.PixelPoint;

/**
 * A blockable terrain that by default is occupyable. It can be open or blocked
 * on any of its edges.
 */
public abstract class AbstractBlockableTerrain extends AbstractPointable implements Terrain {
    /**
     * Read only by canBeOccupiedByAgent and independent of the edge levels, so a tile can refuse
     * occupants while all its edges stay open.
     */
    protected boolean occupyAble = true; // default

    private int zE;
    private int zS;
    private int zW;
    private int zN;

    /**
     * An edge at or below the tile level is passable: with tile z 3, an edge at 3 or 2 is open and
     * an edge at 4 is closed.
     */
    private static boolean canPassEdge(int z, int edge) {
        return edge <= z;
    }

    @Override
    public void setEdgeZLevel(CardinalDirection direction, int z) {
        switch (direction) {
            case N -> zN = z;
            case E -> zE = z;
            case S -> zS = z;
            case W -> zW = z;
        }
    }

    @Override
    public PixelPoint getRenderOffset() {
        return PixelPoint.zero();
    }


    @Override
    public boolean canBeOccupiedByAgent() {
        return occupyAble;
    }

    public void setOccupyAble(final boolean occupyAble) {
        this.occupyAble = occupyAble;
    }

    @Override
    public boolean isOpenEdge(final CardinalDirection direction) {
        return canPassEdge(getLogicalZLevel(), getEdgeZLevel(direction));
    }

    @Override
    public int getEdgeZLevel(CardinalDirection direction) {
        return switch (direction) {
            case E -> zE;
            case S -> zS;
            case W -> zW;
            case N -> zN;
            default -> throw new IllegalStateException();
        };
    }
}
