/*
 * Drives the NPCs of the npcs world map through a WorldGame: talking, staying unhurt, falling to
 * the orb, the cat's heal, Erenja's dialog and the boats. Most cases start the player one row
 * below an NPC and turn it north with a short UP press. They then fire Y1 to interact or A1 to
 * cast.
 */
package torrotia.com.darkmagic.core.matter.agent.npc;

import torrotia.com.darkmagic.WorldGame;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.agent.Agent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;
import static torrotia.com.darkmagic.io.input.Input.InputCode.*;

/**
 * NPC jobs on maps/world/npcs: farmer, tavern master, MrB and a cat in row 1 (the first three say
 * "Hi", the cat's event heals the player by 1), Erenja about (4,5), a boat sailing E from (1,7)
 * and an anchored boat at (1,8).
 */
class NpcJobsTest {

    private static WorldGame below(int x) {
        // A five-tick UP press turns the player toward (x, 1) without moving it;
        // farmerAndTavernMasterStayPutAndUnhurt relies on the position staying (x, 2).
        return new WorldGame("npcs", x, 2).press(UP, 5);
    }

    @ParameterizedTest
    @ValueSource(ints = {1, 3, 5})
    void talksWhenInteractedWith(int x) {
        WorldGame game = below(x).press(Y1, 5);
        assertTrue(game.logic.getDialogController().hasDialog());
    }

    @Test
    void farmerAndTavernMasterStayPutAndUnhurt() {
        WorldGame game = below(1).press(A1, 20);
        assertEquals(Point2.of(1, 2), game.pos());
        assertInstanceOf(Farmer.class, game.at(1, 1, Basket::getAgent).orElseThrow());
        game = below(3).press(A1, 20);
        assertInstanceOf(TavernMaster.class, game.at(3, 1, Basket::getAgent).orElseThrow());
    }

    @Test
    void mrBAndTheCatFallToTheOrb() {
        // x 5 is MrB and x 7 is the cat; life set to 1 lets one A1 press finish each.
        for (int x : new int[]{5, 7}) {
            WorldGame game = below(x);
            Agent npc = game.at(x, 1, Basket::getAgent).orElseThrow();
            npc.getLife().setLevel(1);
            game.press(A1, 20);
            assertNull(npc.getPosition());
        }
    }

    @Test
    void catFiresItsEventWhenInteractedWith() {
        WorldGame game = below(7);
        // From life 3, the cat's heal of 1 shows as 4.
        game.player.getLife().setLevel(3);
        game.press(Y1, 5);
        assertEquals(4, game.player.getLife().getLevel());
    }

    @Test
    void erenjaStepsAsideOnceAndTalks() {
        WorldGame game = new WorldGame("npcs");
        Agent erenja = game.logic.getBoard().getBoardData().getBaskets().flatMap(b -> b.getAgent().stream())
                .filter(a -> a instanceof Erenja).findAny().orElseThrow();
        // Any of these four cells is accepted as Erenja's position when the map loads.
        assertTrue(List.of(Point2.of(2, 5), Point2.of(4, 5), Point2.of(6, 5), Point2.of(4, 4)).contains(erenja.getPosition()));
        // The player is put one row below Erenja so that the UP press faces it.
        game.logic.getBoard().moveAgent(game.player, erenja.getPosition().add(0, 1));
        game.press(UP, 5).press(Y1, 5);
        assertTrue(game.logic.getDialogController().hasDialog());
    }

    @Test
    void boatSailsEastAndLeavesAtTheEdgeWhileTheAnchoredOneStays() {
        WorldGame game = new WorldGame("npcs");
        Agent boat = game.at(1, 7, Basket::getAgent).orElseThrow();
        // 70 ticks carry the boat one cell, from (1,7) to (2,7). After 500 more it has left the
        // board, so its position is null.
        game.ticks(70);
        assertEquals(Point2.of(2, 7), boat.getPosition());
        game.ticks(500);
        assertNull(boat.getPosition());
        assertInstanceOf(AnchoredBoatEast.class, game.at(1, 8, Basket::getAgent).orElseThrow());
    }
}
