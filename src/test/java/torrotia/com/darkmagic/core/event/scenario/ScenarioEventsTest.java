/*
 * Tests story events from the events/scenario fixture. They cover swapping the player between
 * BlueWizard and PurpleMan, tomes that set progress flags and bring back pickups, a tome that
 * raises kraft, a portal spawned to leave a temp map, and a cat event. hasFlag reads the current
 * player's progress level as a bit set. closeDialog waits for a dialog and confirms it, and tests
 * call it between events that open dialogs.
 */
package torrotia.com.darkmagic.core.event.scenario;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.GameLogic;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.agent.player.BlueWizard;
import torrotia.com.darkmagic.core.matter.agent.player.PurpleMan;
import torrotia.com.darkmagic.core.matter.pickups.Checkpoint;
import torrotia.com.darkmagic.core.matter.pickups.Tome;
import torrotia.com.darkmagic.core.matter.sokoban.Portal;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;
import static torrotia.com.darkmagic.TestGame.*;
import static torrotia.com.darkmagic.io.input.Input.InputCode.*;

class ScenarioEventsTest {

    private static boolean hasFlag(BlueWizard.ProgressFlag flag) {
        // The flag's val is masked out of the level, so other flags set in it do not change the
        // result.
        return (Globals.logic.getPlayer().getProgress().getLevel() & flag.val) != 0;
    }

    private static void closeDialog() {
        // The wait lets the dialog show before OK is pressed.
        ticks(30);
        press(OK, 0);
    }

    @Test
    void purpleManEventSwapsThePlayerBackAndForth() {
        GameLogic logic = load("events/scenario", 1, 1, CardinalDirection.E);
        // The event at (2,1) turns the player into a PurpleMan on the same cell.
        step(RIGHT);
        assertInstanceOf(PurpleMan.class, logic.getPlayer());
        assertEquals(Point2.of(2, 1), logic.getPlayer().getPosition());
        // Leaving and stepping back on swaps back to a BlueWizard, who then has the teleport flag
        // and is the agent on (2,1).
        step(LEFT);
        step(RIGHT);
        assertInstanceOf(BlueWizard.class, logic.getPlayer());
        assertTrue(hasFlag(BlueWizard.ProgressFlag.teleport));
        assertSame(logic.getPlayer(), logic.getBoard().get(Point2.of(2, 1), Basket::getAgent).orElseThrow());
    }

    @Test
    void tomesOfErenjaAndMonteathGrantProgressAndRestoreTheirPickups() {
        GameLogic logic = load("events/scenario", 2, 1, CardinalDirection.E);
        // The pickup at (9,7) stays absent until the second tome is read.
        assertTrue(logic.getBoard().get(Point2.of(9, 7), Basket::getPickup).isEmpty(), "hidden until read");
        step(RIGHT);
        // Reading the first tome opens one dialog and sets the first language flag.
        assertEquals(1, logic.getDialogs().count());
        assertTrue(hasFlag(BlueWizard.ProgressFlag.avalean_language_progress_l1));
        closeDialog();
        // After the dialog closes, a tome is back at (3,1).
        assertInstanceOf(Tome.class, logic.getBoard().get(Point2.of(3, 1), Basket::getPickup).orElseThrow());

        // The second tome sets teleport and reveals the pickup at (9,7).
        step(RIGHT);
        assertTrue(hasFlag(BlueWizard.ProgressFlag.teleport));
        assertTrue(logic.getBoard().get(Point2.of(9, 7), Basket::getPickup).isPresent());
        closeDialog();
        // Closing its dialog leaves the player facing south, with no dialog left.
        assertEquals(CardinalDirection.S, logic.getPlayer().getCurrentDirection());
        assertEquals(0, logic.getDialogs().count());

        // Reloading the same map at the same cell shows whether the revealed pickup persists.
        load(logic, "events/scenario", Point2.of(2, 1), CardinalDirection.E);
        assertTrue(logic.getBoard().get(Point2.of(9, 7), Basket::getPickup).isPresent(), "stays once read");
    }

    @Test
    void tomeOfStraumungRaisesKraftAndRestoresTheCheckpoint() {
        GameLogic logic = load("events/scenario", 4, 1, CardinalDirection.E);
        step(RIGHT);
        // The tome raises max kraft to 8 and puts a Checkpoint at (20,26).
        assertEquals(8, logic.getPlayer().getKraft().getMax());
        assertInstanceOf(Checkpoint.class, logic.getBoard().get(Point2.of(20, 26), Basket::getPickup).orElseThrow());
        closeDialog();
        assertEquals(1, logic.getDialogs().count(), "the power dialog follows");
        closeDialog();
        assertEquals(0, logic.getDialogs().count());
    }

    @Test
    void spawnPortalOpensTheWayBackFromATempMap() {
        GameLogic logic = load("events/scenario", 5, 1, CardinalDirection.E);
        var main = logic.getMainBoard();
        // The first step enters the temp map; the second runs the event that spawns a Portal at
        // (2,1).
        step(RIGHT);
        step(RIGHT);
        assertInstanceOf(Portal.class, logic.getBoard().get(Point2.of(2, 1), Basket::getSimpleInteractor).orElseThrow());
        // Stepping back and onto the portal returns the player to the main board at (1,1), facing
        // south.
        step(LEFT);
        step(RIGHT);
        assertSame(main, logic.getBoard());
        assertEquals(Point2.of(1, 1), logic.getPlayer().getPosition());
        assertEquals(CardinalDirection.S, logic.getPlayer().getCurrentDirection());
    }

    @Test
    void catEventRemovesTheCatHurtsThePlayerAndPersists() {
        // The player faces south toward the cat at (1,2), and Y1 acts on it.
        GameLogic logic = load("events/scenario", 1, 1, CardinalDirection.S);
        press(Y1, 0);
        // Ten ticks later the cat is gone, life is down to 5, and "cat-gone" is persisted.
        ticks(10);
        assertTrue(logic.getBoard().get(Point2.of(1, 2), Basket::getAgent).isEmpty());
        assertEquals(5, logic.getPlayer().getLife().getLevel());
        assertTrue(Globals.persistService.hasOther("cat-gone"));

        // Reloading at the same cell and facing tests the cat against the persisted id.
        load(logic, "events/scenario", Point2.of(1, 1), CardinalDirection.S);
        assertTrue(logic.getBoard().get(Point2.of(1, 2), Basket::getAgent).isEmpty(), "its spawn condition fails now");
    }
}
