/*
 * Runs the map events of the events/maps fixture. Each test places the player at a chosen cell
 * facing east and steps onto an event, then checks where the player ends up, which board is
 * current, and what matter was placed. Local teleports and portals move the player on the same
 * board. Temp maps swap the current board while the main board is kept, and load-map and
 * load-region events replace the main board. A temp map keeps its state between visits.
 */
package torrotia.com.darkmagic.core.event.map;

import torrotia.com.darkmagic.core.GameLogic;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.agent.npc.Cat;
import torrotia.com.darkmagic.core.matter.pickups.Life;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;
import static torrotia.com.darkmagic.TestGame.*;
import static torrotia.com.darkmagic.io.input.Input.InputCode.*;

class MapEventsTest {

    @Test
    void localTeleportAndTwoWayPortalMoveThePlayerOnTheBoard() {
        GameLogic logic = load("events/maps", 1, 1, CardinalDirection.E);
        step(RIGHT);
        // From (1,1), the step lands on the local teleport, which sends the player to (5,4).
        assertEquals(Point2.of(5, 4), logic.getPlayer().getPosition());

        logic = load("events/maps", 1, 2, CardinalDirection.E);
        step(RIGHT);
        // the twin portal at (6,2) plus the translate (0,1)
        assertEquals(Point2.of(6, 3), logic.getPlayer().getPosition());
        // The portal also turns the player to face south.
        assertEquals(CardinalDirection.S, logic.getPlayer().getCurrentDirection());
    }

    @Test
    void spawnPickupAndSpawnAgentPlaceTheirMatter() {
        GameLogic logic = load("events/maps", 1, 3, CardinalDirection.E);
        step(RIGHT);
        // Stepping from (1,3) to (2,3) runs the pickup event, which puts a Life at (4,3).
        assertInstanceOf(Life.class, logic.getBoard().get(Point2.of(4, 3), Basket::getPickup).orElseThrow());

        step(DOWN);
        // relative to the event at (2,4)
        assertInstanceOf(Cat.class, logic.getBoard().get(Point2.of(3, 4), Basket::getAgent).orElseThrow());
    }

    @Test
    void tempMapIsEnteredLeftAndEnteredAgainWithItsPersistedState() {
        GameLogic logic = load("events/maps", 1, 5, CardinalDirection.E);
        // The main board is kept so it can be told apart from the temp board by identity.
        var main = logic.getMainBoard();
        step(RIGHT);
        assertNotSame(main, logic.getBoard());
        // Entering the temp map puts the player at its (1,1).
        assertEquals(Point2.of(1, 1), logic.getPlayer().getPosition());
        step(RIGHT);
        // The second step right walks over the tome at (2,1) and takes it.
        assertTrue(logic.getBoard().get(Point2.of(2, 1), Basket::getPickup).isEmpty(), "the tome is taken");

        // The third step right leaves the temp map and returns to the kept main board.
        step(RIGHT);
        assertSame(main, logic.getBoard());
        // back on the temp map's entry (2,5), moved by the translate (0,-1)
        assertEquals(Point2.of(2, 4), logic.getPlayer().getPosition());
        assertEquals(CardinalDirection.N, logic.getPlayer().getCurrentDirection());

        // Stepping down from (2,4) reaches the entry at (2,5) again; the missing tome shows the
        // temp map kept its state.
        step(DOWN);
        assertNotSame(main, logic.getBoard());
        assertTrue(logic.getBoard().get(Point2.of(2, 1), Basket::getPickup).isEmpty(), "still taken");
    }

    @Test
    void loadMapAndLoadRegionReplaceTheMainBoard() {
        GameLogic logic = load("events/maps", 3, 5, CardinalDirection.E);
        step(RIGHT);
        // From (3,5), the load-map event makes events/maps_temp the main board, with no separate
        // temp board on top.
        assertEquals(MAPS + "events/maps_temp", logic.getMainBoard().getPath().orElseThrow());
        assertSame(logic.getMainBoard(), logic.getBoard());
        assertEquals(Point2.of(1, 1), logic.getPlayer().getPosition());

        // From (5,5), a load-region event sets up a sector manager and places the player at (1,1).
        logic = load("events/maps", 5, 5, CardinalDirection.E);
        step(RIGHT);
        assertNotNull(logic.getSectorManager());
        assertEquals(Point2.of(1, 1), logic.getPlayer().getPosition());
        assertSame(logic.getPlayer(), logic.getBoard().get(Point2.of(1, 1), Basket::getAgent).orElseThrow());
        // A few ticks check that the loaded region runs without throwing.
        ticks(5);
    }
}
