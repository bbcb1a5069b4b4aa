/*
 * Tests sector streaming and the sector neighbour map. The first test loads a region of three
 * sectors and walks the player east. After each sector change it waits for the off-thread load,
 * then checks whose terrain is on the board: the current sector and its neighbours stay, and a
 * sector two away is dropped. The second test checks that SectorMap.getNeighbors counts a diagonal
 * sector as a neighbour whatever order the sectors were added in.
 */
package torrotia.com.darkmagic.core.region;

import torrotia.com.darkmagic.core.GameLogic;
import torrotia.com.darkmagic.core.event.global.LoadRegionEvent;
import torrotia.com.darkmagic.core.geometry.Bounds;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.agent.player.BlueWizard;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;
import static torrotia.com.darkmagic.TestGame.*;
import static torrotia.com.darkmagic.io.input.Input.InputCode.*;

class SectorManagerTest {

    /**
     * The test region is a row of three 5x3 sectors: a (x 0-4, with the spawn at (3,1)), b (5-9)
     * and c (10-14).
     */
    @Test
    void walkingAcrossASectorEdgeLoadsTheNeighbourAndDropsTheFarOne() throws Exception {
        GameLogic logic = start();
        BlueWizard player = new BlueWizard();
        logic.setPlayer(player);
        // Loading the region places the player at the spawn in sector a. Only a and its neighbour
        // b are loaded, so column 9 has terrain and column 10 has none.
        new LoadRegionEvent("src/test/resources/maps/region", null).trigger(player);
        SectorManager sectors = logic.getSectorManager();
        assertEquals(Point2.of(3, 1), player.getPosition());
        assertTrue(logic.getBoard().getTerrain(Point2.of(9, 1)).isPresent());
        assertTrue(logic.getBoard().getTerrain(Point2.of(10, 1)).isEmpty());

        press(RIGHT, 20);
        press(RIGHT, 20);
        Bounds b = new Bounds(Point2.of(5, 0), Point2.of(9, 2));
        // The sector switch appears only once the loader catches up, so the test polls for b's
        // exact bounds. The player is then at x 5, the first column of b.
        waitFor(() -> b.equals(sectors.getCurrentSectorBounds()));
        assertEquals(Point2.of(5, 1), player.getPosition());
        assertTrue(logic.getBoard().getTerrain(Point2.of(14, 1)).isPresent());
        assertTrue(logic.getBoard().getTerrain(Point2.of(0, 1)).isPresent());

        // Five more presses carry the player from x 5 to x 10, the first column of c. This drops a
        // (x 4 empty) and keeps b (x 5 present).
        for (int i = 0; i < 5; i++) press(RIGHT, 20);
        waitFor(() -> !b.equals(sectors.getCurrentSectorBounds()));
        assertEquals(Point2.of(10, 1), player.getPosition());
        assertTrue(logic.getBoard().getTerrain(Point2.of(4, 1)).isEmpty());
        assertTrue(logic.getBoard().getTerrain(Point2.of(5, 1)).isPresent());
    }

    @Test
    void aDiagonalSectorAddedFirstIsStillANeighbour() {
        SectorMap<String> sectors = new SectorMap<>();
        Bounds a = new Bounds(Point2.of(0, 0), Point2.of(4, 2));
        sectors.put(new Bounds(Point2.of(5, 3), Point2.of(9, 5)), "b");
        sectors.put(a, "a");
        // (5,3)-(9,5) touches a's corner (4,2) only diagonally. b is put before a exists, so the
        // lookup must find it no matter which sector came first.
        assertEquals(List.of("b"), sectors.getNeighbors(a).toList());
    }

    /** The sector load runs off the game thread. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 10 ms for up to about 2 seconds (200 tries), then asserts once more so that
        // a timeout fails the test.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) Thread.sleep(10);
        assertTrue(done.getAsBoolean());
    }
}
