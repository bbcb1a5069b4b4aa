/*
 * Checks the dungeon interactors on their world maps: doors that open on interaction, a GreatDoor
 * and a MovingWall opened by an event linked to another cell, spikes, and a column that breaks to
 * free a pickup. Each case reads the player's cell or life, or the target's isOccupyAbleByAgent.
 */
package torrotia.com.darkmagic.core.matter.interactor.dungeon1;

import torrotia.com.darkmagic.WorldGame;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.interactor.BasicBlocker;
import torrotia.com.darkmagic.core.matter.pickups.Life;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;
import static torrotia.com.darkmagic.io.input.Input.InputCode.*;

/**
 * Dungeon interactor jobs on maps/world/interactors (doors in row 4) and maps/world/dungeon
 * (GreatDoor linked from (1,2), MovingWall linked from (3,4), spikes, a column).
 */
class DungeonJobsTest {

    @Test
    void dungeonDoorOpensWhenInteractedFromAcrossItsEdge() {
        for (int x : new int[]{1, 3}) {
            // For the doors at x 1 and 3, holding UP from row 5 first stays put. After Y1 opens
            // the door, one more step reaches row 4.
            WorldGame game = new WorldGame("interactors", x, 5).hold(UP, 30);
            assertEquals(Point2.of(x, 5), game.pos());
            game.press(Y1, 10).hold(UP, 8);
            assertEquals(Point2.of(x, 4), game.pos(), "door at x " + x);
        }
    }

    @Test
    void greatDoorOpensFromItsLinkedEvent() {
        WorldGame game = new WorldGame("dungeon", 1, 3);
        var door = game.at(2, 1, Basket::getSimpleInteractor).orElseThrow();
        // Stepping onto (1,2) fires the linked event. The door on (2,1) still blocks right after,
        // and it is open after 100 ticks.
        game.hold(UP, 12);
        assertEquals(Point2.of(1, 2), game.pos());
        assertFalse(door.isOccupyAbleByAgent());
        game.ticks(100);
        assertTrue(door.isOccupyAbleByAgent());
    }

    @Test
    void movingWallLowersFromItsLinkedEvent() {
        WorldGame closed = new WorldGame("dungeon", 4, 4).hold(UP, 30);
        assertEquals(Point2.of(4, 4), closed.pos());
        // One step to (3,4) fires the link, and 100 ticks let the wall lower. The walk right and
        // then up then ends at (4,3).
        WorldGame game = new WorldGame("dungeon", 2, 4).hold(RIGHT, 8).ticks(100).hold(RIGHT, 8).hold(UP, 12);
        assertEquals(Point2.of(4, 3), game.pos());
    }

    @Test
    void spikesHurtWhoStandsOnThemWhenTheyRise() {
        WorldGame game = new WorldGame("dungeon", 1, 5).ticks(30);
        assertEquals(5, game.player.getLife().getLevel());
    }

    @Test
    void columnFallsAfterTwoHitsAndFreesItsHiddenPickup() {
        WorldGame game = new WorldGame("dungeon", 1, 6).press(A1, 30);
        assertFalse(game.at(3, 6, Basket::getSimpleInteractor).orElseThrow().isOccupyAbleByAgent());
        game.press(A1, 30);
        assertTrue(game.at(3, 6, Basket::getSimpleInteractor).orElseThrow().isOccupyAbleByAgent());
        assertInstanceOf(Life.class, game.at(3, 6, Basket::getPickup).orElseThrow());
        assertInstanceOf(BasicBlocker.class, game.at(4, 6, Basket::getSimpleInteractor).orElseThrow());
    }
}
