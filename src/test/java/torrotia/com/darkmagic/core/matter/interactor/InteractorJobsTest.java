/*
 * Runs each interactor of the interactors and misc world maps through a live WorldGame. It checks
 * the outcome on the board, on the player's life or on persisted state. Several tests lower the
 * player's life first so that a heal of 1 per event can be counted.
 */
package torrotia.com.darkmagic.core.matter.interactor;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.WorldGame;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.event.monitor.Monitorable;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.agent.enemy.SkelSwordsman;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;
import static torrotia.com.darkmagic.io.input.Input.InputCode.*;

/**
 * Interactor jobs on maps/world/interactors (breakable and blocker in row 1, key and keyhole in
 * row 2, switch and brazier in row 3, two doors in row 4) and maps/world/misc (an
 * InfiniteEventTrigger over a heal event, a SpawnSpam far off). Events "h" heal the player by 1.
 */
class InteractorJobsTest {

    /**
     * orElseThrow makes the test fail at once when the cell holds no simple interactor.
     */
    private static Interactor interactor(WorldGame game, int x, int y) {
        return game.at(x, y, Basket::getSimpleInteractor).orElseThrow();
    }

    @Test
    void breakableFallsToTheOrbAndFiresItsEventWhileTheBlockerStays() {
        WorldGame game = new WorldGame("interactors", 1, 1);
        game.player.getLife().setLevel(3);
        // The orb breaks the breakable at (4,1), and its event heals life from 3 to 4.
        game.press(A1, 40);
        assertTrue(game.at(4, 1, Basket::getSimpleInteractor).isEmpty());
        assertEquals(4, game.player.getLife().getLevel());
        // With (4,1) cleared, the player walks on to it and stops at the blocker on (5,1). A
        // second orb leaves that blocker in place.
        game.hold(RIGHT, 60).press(A1, 40);
        assertEquals(Point2.of(4, 1), game.pos());
        assertInstanceOf(BasicBlocker.class, interactor(game, 5, 1));
    }

    @Test
    void keyholeTakesTheKeyPickedUpAndFiresItsEvent() {
        WorldGame game = new WorldGame("interactors", 3, 2);
        game.player.getLife().setLevel(3);
        // Without the key, the interaction leaves the keyhole's life at 0.
        game.press(Y1, 5);
        assertEquals(0, interactor(game, 4, 2).getLife().getLevel());
        // One tile W picks up the key, and walking back reaches (3,2) again. The keyhole then
        // takes the key: its life becomes 2, the player heals to 4, and "gold" is no longer
        // persisted.
        game.hold(LEFT, 8).hold(RIGHT, 20).press(Y1, 5);
        assertEquals(Point2.of(3, 2), game.pos());
        assertEquals(2, interactor(game, 4, 2).getLife().getLevel());
        assertEquals(4, game.player.getLife().getLevel());
        assertFalse(Globals.persistService.hasOther("gold"));
    }

    @Test
    void switchFiresItsEventOnEveryPress() {
        WorldGame game = new WorldGame("interactors", 1, 3);
        game.player.getLife().setLevel(3);
        // The switch's first sprite column is read before and after the press to see it change.
        int off = interactor(game, 2, 3).getRenderInstructions().get(0).getSpriteColumn();
        game.press(Y1, 5);
        assertNotEquals(off, interactor(game, 2, 3).getRenderInstructions().get(0).getSpriteColumn());
        game.press(Y1, 5);
        // Each of the two presses fires the heal: 3 + 2 = 5.
        assertEquals(5, game.player.getLife().getLevel());
    }

    @Test
    void brazierIsLitAndPutOutByInteraction() {
        WorldGame game = new WorldGame("interactors", 3, 3).press(Y1, 5);
        assertTrue(((Monitorable) interactor(game, 4, 3)).getState());
        game.press(Y1, 5);
        assertFalse(((Monitorable) interactor(game, 4, 3)).getState());
    }

    @Test
    void webPinsTheAgentWhoWalksIn() {
        WorldGame game = new WorldGame("interactors", 1, 5);
        // The web is placed by code at (2,5), the cell the player walks into.
        game.logic.getBoard().setSimpleInteractor(new Web("web"), Point2.of(2, 5));
        game.hold(RIGHT, 40);
        assertEquals(Point2.of(2, 5), game.pos());
        assertTrue(game.player.appearsToBePinned());
    }

    @Test
    void infiniteEventTriggerFiresItsEventEveryTick() {
        WorldGame game = new WorldGame("misc");
        game.player.getLife().setLevel(1);
        game.ticks(3);
        // Three ticks give one heal each: 1 + 3 = 4.
        assertEquals(4, game.player.getLife().getLevel());
    }

    @Test
    void spawnSpamPlacesASwordsmanOnItsEmptyCell() {
        WorldGame game = new WorldGame("misc").ticks(17);
        Agent spawn = game.at(9, 1, Basket::getAgent).orElseThrow();
        assertInstanceOf(SkelSwordsman.class, spawn);
        assertEquals(CardinalDirection.W, spawn.getCurrentDirection());
        assertEquals(2, spawn.getLife().getLevel());
    }
}
