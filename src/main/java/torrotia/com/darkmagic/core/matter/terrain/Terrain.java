package torrotia.com.darkmagic.core.matter.terrain;

import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.matter.Matter;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.core.matter.projectile.Projectile;

import java.util.Optional;

public interface Terrain extends Matter {

    boolean canBeOccupiedByAgent();

    /**
     * @param interactor entering
     * @param board in
     */
    void enteredBy(final Interactor interactor, final Board board);


    /**
     * @return the terrain's group, if any
     */
    Optional<String> getGroup();

    /**
     * This is the z level of the entire tile, does not take into
     * account the edges.
     *
     * @return the tile-wide z level
     */
    int getLogicalZLevel();

    /**
     * Sets the tile-wide z level. The z levels of the edges
     * are kept separately.
     */
    void setLogicalZLevel(int z);

    /**
     * True when the tile can be crossed on that edge. Open terrain always answers true and closed
     * terrain always false.
     */
    boolean isOpenEdge(CardinalDirection direction);

    /**
     * @param direction the edge to set the Z-level of
     * @param level the z level of the edge
     */
    void setEdgeZLevel(CardinalDirection direction, int level);

    /**
     * For open and closed terrain this equals getLogicalZLevel.
     */
    int getEdgeZLevel(CardinalDirection direction);


    /**
     * Defaults to false, and none of the terrains here override it.
     */
    default boolean isLoophole(CardinalDirection direction) {
        return false;
    }


    /**
     * Calling the default throws UnsupportedOperationException, so implementers must override it
     * before anything calls it.
     */
    default boolean canFlyTo(Terrain dest, CardinalDirection direction, Projectile projectile) {
        throw new UnsupportedOperationException("todo");
    }

}
