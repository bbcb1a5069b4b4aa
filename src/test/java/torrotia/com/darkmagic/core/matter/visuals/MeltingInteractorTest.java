/*
 * Checks the offset animation of the melting visual that MeltingInteractor.setup places. It starts
 * one tile (64 pixels) above its cell, slides down to rest in eight ticks, and then sinks below
 * it.
 */
package torrotia.com.darkmagic.core.matter.visuals;

import torrotia.com.darkmagic.TestGame;
import torrotia.com.darkmagic.core.GameLogic;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.io.graphics.PixelPoint;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class MeltingInteractorTest {

    @Test
    void slidesDownOneTileInEightTicksThenSinks() {
        GameLogic logic = TestGame.load("fixes6/corridor");
        MeltingInteractor.setup(logic.getBoard(), Point2.of(2, 0), List.of());
        Visual melting = logic.getBoard().get(Point2.of(2, 1), Basket::getVisual).orElseThrow();
        // Setup at (2,0) puts the visual in the cell below, (2,1), drawn 64 pixels up so that it
        // still shows on the setup cell.
        assertEquals(PixelPoint.of(0, -64), melting.getRenderOffset());

        TestGame.ticks(8);
        assertEquals(PixelPoint.of(0, 0), melting.getRenderOffset());
        // Two more ticks move it only 1 pixel past rest, far slower than the slide's 64 / 8 = 8
        // pixels per tick.
        TestGame.ticks(2);
        assertEquals(PixelPoint.of(0, 1), melting.getRenderOffset());
    }
}
