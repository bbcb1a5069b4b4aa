/*
 * Terrain beside a transporter track that can open one extra edge, the one facing a
 * TransporterSurface that has opened it, until that surface closes it again.
 */
package torrotia.com.darkmagic.core.matter.transporter;

import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.matter.terrain.PiggyBackTerrain;

import com.fasterxml.jackson.databind.node.ObjectNode;

public class TransporterRamp extends PiggyBackTerrain {
    private CardinalDirection rampDirection;

    public TransporterRamp(ObjectNode json) {
        super(json);
    }

    @Override
    public boolean isOpenEdge(final CardinalDirection direction) {
        // While the ramp is closed, rampDirection is null, so every direction falls through to the
        // inherited edge rule.
        if (direction == rampDirection) {
            return true;
        }
        return super.isOpenEdge(direction);
    }

    /**
     * Receives the direction from this ramp towards the adjacent surface; close() clears it again.
     */
    public void open(final CardinalDirection rampDirection) {
        this.rampDirection = rampDirection;
    }

    public void close() {
        rampDirection = null;
    }
}
