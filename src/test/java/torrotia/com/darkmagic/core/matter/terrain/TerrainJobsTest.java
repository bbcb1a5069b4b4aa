/*
 * Checks terrain by starting the player on a cell of the terrain or auto world map. It reads the
 * player's cell and life after timed moves, waits or a teleport. Most cases walk E along one row,
 * which walkEast wraps by holding RIGHT for 40 ticks and returning the final cell. The auto tiles
 * are also checked through their render instructions and canBeOccupiedByAgent.
 */
package torrotia.com.darkmagic.core.matter.terrain;

import torrotia.com.darkmagic.WorldGame;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;
import static torrotia.com.darkmagic.io.input.Input.InputCode.*;

/**
 * Terrain jobs on maps/world/terrain (one row per case, the player walking E) and
 * maps/world/auto (beach, cliffs and wall tiles that pick their sprite from their neighbours).
 */
class TerrainJobsTest {

    private static Point2 walkEast(int x, int y) {
        return new WorldGame("terrain", x, y).hold(RIGHT, 40).pos();
    }

    @Test
    void edgesDecideWhereTheWalkStops() {
        assertEquals(Point2.of(1, 1), walkEast(1, 1), "a higher tile is closed");
        assertEquals(Point2.of(3, 2), walkEast(1, 2), "a ramp leads up, and the high tile ends at a drop");
        assertEquals(Point2.of(2, 3), walkEast(1, 3), "a blocked edge");
        assertEquals(Point2.of(2, 4), walkEast(1, 4), "PiggyBack forwards its sub-terrain's edges");
        assertEquals(Point2.of(5, 5), walkEast(4, 5), "closed terrain");
    }

    @Test
    void fallingFloorDropsWhoeverStaysAndThenCloses() {
        // After a RIGHT press and the rest of its 40 ticks, the player has no cell. Holding RIGHT
        // for 12 ticks and waiting 30 leaves it on (3,5), and holding LEFT then no longer moves
        // it.
        WorldGame stay = new WorldGame("terrain", 1, 5).press(RIGHT, 40);
        assertNull(stay.pos());
        WorldGame cross = new WorldGame("terrain", 1, 5).hold(RIGHT, 12).ticks(30);
        assertEquals(Point2.of(3, 5), cross.pos());
        cross.hold(LEFT, 20);
        assertEquals(Point2.of(3, 5), cross.pos());
    }

    @Test
    void fallingFloorKillsTheAgentItDrops() {
        WorldGame game = new WorldGame("terrain", 1, 5).press(RIGHT, 40);
        assertNull(game.pos());
        // The drop leaves life at 0.
        assertEquals(0, game.player.getLife().getLevel());
    }

    @Test
    void waterHoldsAndHurtsEverySixteenTicks() {
        // 35 ticks cover two sixteen-tick hurts, at 16 and 32. Life is expected at 4 while the
        // player stays on (1,6).
        WorldGame game = new WorldGame("terrain", 1, 6).hold(RIGHT, 35);
        assertEquals(Point2.of(1, 6), game.pos());
        assertEquals(4, game.player.getLife().getLevel());
    }

    @Test
    void lavaBurnsThreeEverySixteenTicks() {
        // 17 ticks cover one sixteen-tick burn of 3, leaving life at 3.
        WorldGame game = new WorldGame("terrain", 2, 6).ticks(17);
        assertEquals(3, game.player.getLife().getLevel());
    }

    @Test
    void fireplaceIsWalkableAndItsFireBurns() {
        WorldGame game = new WorldGame("terrain", 4, 6);
        // The last render instruction is read as the fire, whose sprite column changes within 30
        // ticks.
        List<InternalRenderInstruction> fire = game.logic.getBoard().getTerrain(Point2.of(3, 6)).orElseThrow().getRenderInstructions();
        int before = fire.get(fire.size() - 1).getSpriteColumn();
        game.hold(LEFT, 12);
        assertEquals(Point2.of(3, 6), game.pos());
        game.ticks(30);
        assertNotEquals(before, fire.get(fire.size() - 1).getSpriteColumn());
    }

    @Test
    void teleportingIntoLava2Melts() {
        // The teleport lands in lava2, after which the player has no cell and life 0.
        WorldGame game = new WorldGame("terrain", 1, 7).withTeleport().press(A2, 30);
        assertNull(game.pos());
        assertEquals(0, game.player.getLife().getLevel());
    }

    @Test
    void teleportingIntoABottomlessPitFalls() {
        WorldGame game = new WorldGame("terrain", 1, 8).withTeleport().press(A2, 30);
        assertNull(game.pos());
        assertEquals(0, game.player.getLife().getLevel());
        // The pit leaves a visual on (4,8), three tiles east of the start at (1,8).
        assertTrue(game.at(4, 8, Basket::getVisual).isPresent());
    }

    @Test
    void loopholeStopsWalkersButLetsTheOrbThrough() {
        WorldGame game = new WorldGame("terrain", 1, 9).hold(RIGHT, 40);
        assertEquals(Point2.of(2, 9), game.pos());
        // From (2,9), where the loophole stopped the player, the orb still reaches and breaks the
        // interactor at (4,9).
        game.press(A1, 40);
        assertTrue(game.at(4, 9, Basket::getSimpleInteractor).isEmpty());
    }

    @Test
    void pressurePlateReportsStepsToItsMonitor() {
        WorldGame game = new WorldGame("terrain", 2, 10);
        game.player.getLife().setLevel(2);
        // Stepping W onto (1,10) heals life from 2 to 3, and stepping back E heals it again to 4.
        game.hold(LEFT, 8).ticks(20);
        assertEquals(Point2.of(1, 10), game.pos());
        assertEquals(3, game.player.getLife().getLevel());
        game.hold(RIGHT, 8).ticks(20);
        assertEquals(4, game.player.getLife().getLevel());
    }

    @Test
    void cliffRampTakesTheLevelOfItsGroup() {
        // Walking E from (1,11) reaches (2,11), while walking W from (3,11) stays at (3,11).
        assertEquals(Point2.of(2, 11), walkEast(1, 11));
        assertEquals(Point2.of(3, 11), new WorldGame("terrain", 3, 11).hold(LEFT, 40).pos());
    }

    @Test
    void autoBeachPicksTheStraightSouthEdge() {
        WorldGame game = new WorldGame("auto");
        // The beach on (2,1) draws a single sprite at row 0, column 1.
        List<InternalRenderInstruction> beach = game.logic.getBoard().getTerrain(Point2.of(2, 1)).orElseThrow().getRenderInstructions();
        assertEquals(1, beach.size());
        assertEquals(0, beach.get(0).getSpriteRow());
        assertEquals(1, beach.get(0).getSpriteColumn());
    }

    @Test
    void autoCliffsStraightSouthEdgeCannotBeEntered() {
        WorldGame game = new WorldGame("auto", 2, 4).hold(UP, 40);
        assertEquals(Point2.of(2, 4), game.pos());
        // The cliff on (2,3) refuses agents, so UP from (2,4) stays put.
        assertFalse(game.logic.getBoard().getTerrain(Point2.of(2, 3)).orElseThrow().canBeOccupiedByAgent());
    }

    @Test
    void autoExteriorWallBlocksItsNorthEdge() {
        // From (2,6), UP reaches (2,5) and stops there.
        WorldGame game = new WorldGame("auto", 2, 6).hold(UP, 40);
        assertEquals(Point2.of(2, 5), game.pos());
    }
}
