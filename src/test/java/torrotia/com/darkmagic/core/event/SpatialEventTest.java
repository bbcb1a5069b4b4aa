/*
 * Loads a fixture map with a monitor spread over six cells and checks that it spawns a Life pickup
 * at (4,2) once the player steps onto its plate, and not before.
 */
package torrotia.com.darkmagic.core.event;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.TestGame;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.pickups.Life;
import torrotia.com.darkmagic.io.input.Input;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SpatialEventTest {

    @Test
    void aMonitorCoveringSixCellsFiresOnceItsPlateIsPressed() {
        var player = TestGame.load("fixes5/monitor").getPlayer();
        TestGame.ticks(20);
        // Twenty idle ticks first show that nothing spawns while the plate is free.
        assertTrue(Globals.logic.getBoard().get(Point2.of(4, 2), Basket::getPickup).isEmpty());

        TestGame.walk(Input.InputCode.RIGHT, 1);
        // The step must land on (2,1) before the monitor is given time to fire.
        assertEquals(Point2.of(2, 1), player.getPosition());
        TestGame.ticks(20);

        assertInstanceOf(Life.class, Globals.logic.getBoard().get(Point2.of(4, 2), Basket::getPickup).orElseThrow());
    }
}
