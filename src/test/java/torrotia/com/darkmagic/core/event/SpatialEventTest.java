package torrotia.com.darkmagic.core.event;

import torrotia.com.darkmagic.Fixes5;
import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.agent.player.BlueWizard;
import torrotia.com.darkmagic.core.matter.pickups.Life;
import torrotia.com.darkmagic.io.input.Input;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class SpatialEventTest {

    @Test
    void aMonitorCoveringSixCellsFiresOnceItsPlateIsPressed() {
        BlueWizard player = Fixes5.load("monitor");
        Fixes5.ticks(20);
        assertTrue(Globals.logic.getBoard().get(Point2.of(4, 2), Basket::getPickup).isEmpty());

        Fixes5.press(Input.InputCode.RIGHT);
        assertEquals(Point2.of(2, 1), player.getPosition());
        Fixes5.ticks(20);

        assertInstanceOf(Life.class, Globals.logic.getBoard().get(Point2.of(4, 2), Basket::getPickup).orElseThrow());
    }
}
