/*
 * Fires the event of each holder on row y = 2 of fixes5/holders, picking up at x 1 and 2 and
 * interacting at x 3 to 6. It then checks that a MrB stands one row below each holder, at y = 3.
 */
package torrotia.com.darkmagic.core.matter.agent.npc;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.TestGame;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Key, Prophecy, Farmer, TavernMaster, MrB and Cat hold events that spawn relative to their own
 * cell, so those events need the board.
 */
class EventHoldersTest {

    @Test
    void pickupsAndPeopleHandTheBoardToTheirEvents() {
        var player = TestGame.load("fixes5/holders").getPlayer();
        Board board = Globals.logic.getBoard();
        for (int x = 1; x <= 2; x++) {
            board.get(Point2.of(x, 2), Basket::getPickup).orElseThrow().pickupBy(player, board);
        }
        for (int x = 3; x <= 6; x++) {
            board.get(Point2.of(x, 2), Basket::getAgent).orElseThrow().interact(board, player);
        }
        // Damage to the agent at (6,2) is expected to spawn one more MrB, checked at (6,1) above
        // it. This is apart from the one its interaction placed at (6,3).
        board.get(Point2.of(6, 2), Basket::getAgent).orElseThrow().receiveDamage(CardinalDirection.N, board, 2);

        for (int x = 1; x <= 6; x++) {
            assertInstanceOf(MrB.class, board.get(Point2.of(x, 3), Basket::getAgent).orElseThrow());
        }
        assertInstanceOf(MrB.class, board.get(Point2.of(6, 1), Basket::getAgent).orElseThrow());
    }
}
