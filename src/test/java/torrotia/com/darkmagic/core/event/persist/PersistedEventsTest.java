/*
 * Tests events that depend on or write persisted state in the events/persist fixture. The player
 * starts at life 6 and steps across a row of event cells. The tests check life changes, persisted
 * ids, brazier states, and the matter that aggregated and guarded events spawn. A reload of the
 * map checks that persisted ids restore state.
 */
package torrotia.com.darkmagic.core.event.persist;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.GameLogic;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.agent.npc.Cat;
import torrotia.com.darkmagic.core.matter.interactor.dungeon1.Brazier;
import torrotia.com.darkmagic.core.matter.pickups.Life;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;
import static torrotia.com.darkmagic.TestGame.*;
import static torrotia.com.darkmagic.io.input.Input.InputCode.*;

class PersistedEventsTest {

    private static boolean lit(GameLogic logic, int x, int y) {
        // Casts the interactor at the cell to Brazier and reads its lit state; the test fails if
        // the cell holds none.
        return ((Brazier) logic.getBoard().get(Point2.of(x, y), Basket::getSimpleInteractor).orElseThrow()).getState();
    }

    private static long life(GameLogic logic) {
        return logic.getPlayer().getLife().getLevel();
    }

    @Test
    void conditionsPersistIdsAndHealthEvents() {
        GameLogic logic = load("events/persist", 1, 3, CardinalDirection.E);
        // The first event is gated on "smitten", which is not yet persisted, so life stays at 6.
        step(RIGHT);
        assertEquals(6, life(logic), "the condition needs 'smitten'");
        // The next event hurts by 2 and persists "smitten".
        step(RIGHT);
        assertEquals(4, life(logic));
        assertTrue(Globals.persistService.hasOther("smitten"));
        // A heal of 1 runs because life is below its maximum.
        step(RIGHT);
        assertEquals(5, life(logic), "healed while hurt");
        // Stepping back onto the heal cell does nothing, as its id is now persisted.
        step(LEFT);
        assertEquals(5, life(logic), "no repeat once persisted");
        // Back on the first cell the condition holds, and life drops from 5 to 4.
        step(LEFT);
        assertEquals(4, life(logic), "the condition now holds");
    }

    @Test
    void linkGroupAndLightBrazierEventsInteractWithTheirBraziers() {
        GameLogic logic = load("events/persist", 1, 2, CardinalDirection.E);
        // The link event lights the brazier closest to it, at (2,1).
        step(RIGHT);
        assertTrue(lit(logic, 2, 1), "the closest brazier is linked");
        assertFalse(lit(logic, 4, 1));
        // The group event toggles each brazier of the group, so (2,1) goes out and (4,1) lights.
        step(RIGHT);
        assertFalse(lit(logic, 2, 1), "the whole group toggles");
        assertTrue(lit(logic, 4, 1));
        step(RIGHT);
        assertTrue(lit(logic, 7, 6), "linked by id");
        step(RIGHT);
        assertTrue(lit(logic, 6, 1));

        // After a reload, only (6,1) is lit again through its persisted id; the toggled (4,1)
        // comes back unlit.
        load(logic, "events/persist", Point2.of(1, 2), CardinalDirection.E);
        assertTrue(lit(logic, 6, 1), "lit again from the persisted id");
        assertFalse(lit(logic, 4, 1));
    }

    @Test
    void aggregatedAndCyclicGuardEventsRunTheirEvents() {
        GameLogic logic = load("events/persist", 1, 4, CardinalDirection.E);
        // One step runs an aggregated event that both sets life to 5 and spawns a Life at (7,4).
        step(RIGHT);
        assertEquals(5, life(logic));
        assertInstanceOf(Life.class, logic.getBoard().get(Point2.of(7, 4), Basket::getPickup).orElseThrow());
        // The next step runs the cyclic guard's event, which spawns a Cat at (3,5).
        step(RIGHT);
        assertInstanceOf(Cat.class, logic.getBoard().get(Point2.of(3, 5), Basket::getAgent).orElseThrow());
    }

    @Test
    void monitorFiresWhenAllPlatesArePressedAndWhenOneIsLeft() {
        GameLogic logic = load("events/persist", 1, 6, CardinalDirection.E);
        // Forty ticks with the plate free leave the brazier at (7,6) unlit.
        ticks(40);
        assertFalse(lit(logic, 7, 6));
        step(RIGHT);
        // Thirty-two ticks after stepping onto the plate, the monitor has lit the brazier.
        ticks(32);
        assertTrue(lit(logic, 7, 6));
        step(LEFT);
        // Stepping off and waiting the same time puts the brazier out again.
        ticks(32);
        assertFalse(lit(logic, 7, 6));
    }
}
