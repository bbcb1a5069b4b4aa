/*
 * A track tile for a Transporter, layered over other terrain. While lifted, its logical and edge z
 * levels report the transporter's level, and the inherited tick, entry and 16-tick behaviour is
 * skipped. open and close work in pairs with neighbouring TransporterRamp tiles: open makes the
 * shared edge passable from both sides, and close undoes this for every adjacent ramp.
 */
package torrotia.com.darkmagic.core.matter.transporter;

import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.core.matter.terrain.PiggyBackTerrain;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.EnumSet;

public class TransporterSurface extends PiggyBackTerrain {
    /**
     * Null means no transporter is on top; getLogicalZLevel and getEdgeZLevel then return the
     * inherited values.
     */
    private Integer transporterZLevel = null;
    private boolean lifted = false;
    private final EnumSet<CardinalDirection> rampDirections = EnumSet.noneOf(CardinalDirection.class);

    public TransporterSurface(ObjectNode objectNode) {
        super(objectNode);
    }

    public boolean open(final Board board) {
        for (CardinalDirection dir: CardinalDirection.values()) {
            final var ramp = board.getTerrain(getPosition().add(dir.dir))
                    .filter(t -> t instanceof TransporterRamp)
                    .orElse(null);
            if(ramp != null) {
                // The surface opens its own edge toward the ramp and gives the ramp the reverse
                // direction, so the shared edge is open from both sides.
                rampDirections.add(dir);
                ((TransporterRamp)ramp).open(dir.getReverse());
            }
        }
        // The set holds directions gathered since the last close, not only those found in this
        // call.
        return !rampDirections.isEmpty();
    }

    public void lift(final int zLevel) {
        transporterZLevel = zLevel;
        lifted = true;
    }

    public void deLift() {
        transporterZLevel = null;
        lifted = false;
    }

    public void close(final Board board) {
        for (CardinalDirection dir: CardinalDirection.values()) {
            final var ramp = board.getTerrain(getPosition().add(dir.dir))
                    .filter(t -> t instanceof TransporterRamp)
                    .orElse(null);
            if(ramp != null) {
                ((TransporterRamp)ramp).close();
            }
        }
        // Cleared after the ramps are closed, so the next open starts from an empty set.
        rampDirections.clear();
    }

    @Override
    public boolean isOpenEdge(final CardinalDirection direction) {
        if (rampDirections.contains(direction)) {
            return true;
        }
        return super.isOpenEdge(direction);
    }

    @Override
    public int getLogicalZLevel() {
        return transporterZLevel == null ? super.getLogicalZLevel() : transporterZLevel;
    }

    @Override
    public int getEdgeZLevel(final CardinalDirection direction) {
        return transporterZLevel == null ? super.getEdgeZLevel(direction) : transporterZLevel;
    }

    @Override
    public void everyTick(final Board board) {
        if(lifted) {
            return;
        }
        super.everyTick(board);
    }

    @Override
    public void enteredBy(final Interactor interactor, final Board board) {
        if(lifted) {
            return;
        }
        super.enteredBy(interactor, board);
    }

    @Override
    public void every16Tick(final Board board) {
        if(lifted) {
            return;
        }
        super.every16Tick(board);
    }
}
