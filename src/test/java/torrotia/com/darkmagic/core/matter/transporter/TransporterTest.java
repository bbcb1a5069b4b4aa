package torrotia.com.darkmagic.core.matter.transporter;

import torrotia.com.darkmagic.TestGame;
import torrotia.com.darkmagic.core.GameLogic;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.input.Input;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class TransporterTest {

    /**
     * The track runs east from (1,1); the ramp north of (2,1) is closed towards the track until
     * the transporter stops beside it.
     */
    @Test
    void carriesThePlayerToTheRampWhichOpensTowardsTheTrack() {
        GameLogic logic = TestGame.load("fixes6/track");
        TestGame.ticks(18);
        assertEquals(Point2.of(2, 1), logic.getPlayer().getPosition(), "carried one cell");
        TestGame.walk(Input.InputCode.UP, 1);
        assertEquals(Point2.of(2, 0), logic.getPlayer().getPosition(), "stepped onto the ramp");
    }

    /**
     * The next cell holds a stopped transporter, so the moving one waits halfway, 7 steps of 4
     * pixels along, with its passenger.
     */
    @Test
    void aBlockedTransporterWaitsHalfway() {
        GameLogic logic = TestGame.load("fixes6/track");
        TestGame.ticks(120);

        Transporter transporter = (Transporter) logic.getBoard().get(Point2.of(2, 1), Basket::getSimpleInteractor).orElseThrow();
        assertEquals(PixelPoint.of(28, 20), transporter.getRenderInstructions().get(0).getRenderOffset());
        assertEquals(PixelPoint.of(28, 0), logic.getPlayer().getRenderOffset());
    }
}
