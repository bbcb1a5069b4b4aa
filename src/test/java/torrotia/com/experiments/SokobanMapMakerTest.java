/*
 * Tests SokobanMapMaker output by loading the written maps through the game's own map events and
 * playing them. Each test writes a map under maps/sokoban, loads the corridor fixture to get a
 * player, triggers LoadMapEvent or LoadTempMapEvent and walks. The map text uses the usual Sokoban
 * symbols: '#' wall, '@' player, '+' player on goal, '$' crate, '.' goal, '*' crate on goal. The
 * tests check that the start-cell portal opens once no goal is empty and closes when a crate
 * leaves. They also check that a temporary map leads back to the board it was entered from, and
 * that the floor fills from a player on a goal.
 */
package torrotia.com.experiments;

import torrotia.com.darkmagic.TestGame;
import torrotia.com.darkmagic.core.GameLogic;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.event.global.LoadMapEvent;
import torrotia.com.darkmagic.core.event.map.LoadTempMapEvent;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.sokoban.Crate;
import torrotia.com.darkmagic.core.matter.sokoban.CrateDestination;
import torrotia.com.darkmagic.core.matter.sokoban.Portal;
import torrotia.com.darkmagic.io.input.Input;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Maps written by SokobanMapMaker from the shipped template, loaded and played as the game does.
 */
class SokobanMapMakerTest {

    /**
     * The file name that createMap is given; the tests pass no other.
     */
    private static final String NAME = "fixes6-test";
    /**
     * Relative to the working directory, like the paths the map events load.
     */
    private static final String MAP = "maps/sokoban/" + NAME;

    @AfterEach
    void deleteTheMap() throws IOException {
        Files.deleteIfExists(Path.of(MAP + ".json"));
        Files.deleteIfExists(Path.of(MAP + ".txt"));
        // main writes microcosmos40, so its files are removed as well.
        Files.deleteIfExists(Path.of("maps/sokoban/microcosmos40.json"));
        Files.deleteIfExists(Path.of("maps/sokoban/microcosmos40.txt"));
    }

    @Test
    void mainWritesAMapThatLoads() throws IOException {
        // With no arguments, main writes maps/sokoban/microcosmos40. One tick then runs the loaded
        // map once.
        SokobanMapMaker.main(new String[0]);
        GameLogic logic = TestGame.load("fixes6/corridor");
        new LoadMapEvent("maps/sokoban/microcosmos40").trigger(logic.getPlayer());
        assertEquals(Point2.of(4, 3), logic.getPlayer().getPosition());
        TestGame.ticks(1);
    }

    /**
     * The crate goes onto the empty goal, so the portal opens on the start cell, which leads
     * back to the map the puzzle was entered from.
     */
    @Test
    void aSolvedPuzzleOpensThePortalBackToTheMainMap() throws IOException {
        SokobanMapMaker.createMap("#######\n#@ $.*#\n#######", NAME);
        GameLogic logic = TestGame.load("fixes6/corridor");
        Board main = logic.getBoard();
        // The corridor board is kept aside, and the puzzle becomes the current board.
        new LoadTempMapEvent(MAP).trigger(logic.getPlayer());
        Board puzzle = logic.getBoard();

        // The first step reaches (2,1). The second pushes the crate from (3,1) onto the goal at
        // (4,1), which fills both goals.
        TestGame.walk(Input.InputCode.RIGHT, 2);
        assertInstanceOf(Crate.class, puzzle.get(Point2.of(4, 1), Basket::getSimpleInteractor).orElseThrow());
        assertInstanceOf(Portal.class, puzzle.get(Point2.of(1, 1), Basket::getSimpleInteractor).orElseThrow());

        // Two steps west reach the portal at (1,1), which brings back the very corridor board,
        // with the player at (4,1).
        TestGame.walk(Input.InputCode.LEFT, 2);
        assertSame(main, logic.getBoard());
        assertEquals(Point2.of(4, 1), logic.getPlayer().getPosition());
    }

    /**
     * Pushing the crate on past the goal closes the portal and leaves the goal empty again.
     */
    @Test
    void aCratePushedOffItsGoalClosesThePortal() throws IOException {
        SokobanMapMaker.createMap("#######\n#@ $. #\n#######", NAME);
        GameLogic logic = TestGame.load("fixes6/corridor");
        new LoadMapEvent(MAP).trigger(logic.getPlayer());
        Board puzzle = logic.getBoard();

        TestGame.walk(Input.InputCode.RIGHT, 2);
        assertInstanceOf(Portal.class, puzzle.get(Point2.of(1, 1), Basket::getSimpleInteractor).orElseThrow());
        // A third step pushes the crate from (4,1) to (5,1), which uncovers the goal and removes
        // the portal.
        TestGame.walk(Input.InputCode.RIGHT, 1);
        assertTrue(puzzle.get(Point2.of(1, 1), Basket::getSimpleInteractor).isEmpty());
        assertInstanceOf(CrateDestination.class, puzzle.get(Point2.of(4, 1), Basket::getSimpleInteractor).orElseThrow());
        assertInstanceOf(Crate.class, puzzle.get(Point2.of(5, 1), Basket::getSimpleInteractor).orElseThrow());
    }

    /**
     * A player starting on a goal ('+') still gets the floor around it.
     */
    @Test
    void floorIsFilledFromAPlayerOnAGoal() throws IOException {
        // The '+' start is at (1,1), so the first step needs floor at (2,1). The second step
        // pushes the crate from (3,1) onto (4,1).
        SokobanMapMaker.createMap("######\n#+ $.#\n######", NAME);
        GameLogic logic = TestGame.load("fixes6/corridor");
        new LoadMapEvent(MAP).trigger(logic.getPlayer());

        TestGame.walk(Input.InputCode.RIGHT, 2);
        assertEquals(Point2.of(3, 1), logic.getPlayer().getPosition());
        assertInstanceOf(Crate.class, logic.getBoard().get(Point2.of(4, 1), Basket::getSimpleInteractor).orElseThrow());
    }
}
