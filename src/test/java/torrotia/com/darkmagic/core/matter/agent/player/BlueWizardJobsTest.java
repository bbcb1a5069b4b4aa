/*
 * Checks the player's own moves on the player world map: walking, turning, the sign, the
 * kraft-costing orb against the bush, and the teleport with its flag, cost, blocked launch and
 * landing indicator. Each test builds a fresh WorldGame and reads the player's cell, facing, life
 * and kraft after timed presses and holds.
 */
package torrotia.com.darkmagic.core.matter.agent.player;

import torrotia.com.darkmagic.WorldGame;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.visuals.TeleportIndicator;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;
import static torrotia.com.darkmagic.io.input.Input.InputCode.*;

/**
 * The player's jobs on maps/world/player: spawn at (2,2) facing E, a sign below it, a bush at
 * (6,2), walls around.
 */
class BlueWizardJobsTest {

    @Test
    void heldKeyWalksTileByTileUntilTheWall() {
        WorldGame game = new WorldGame("player");
        // Eight ticks of RIGHT move exactly one tile, from x 2 to 3. Sixty ticks of LEFT walk on
        // until the wall stops the player at x 1.
        game.hold(RIGHT, 8);
        assertEquals(Point2.of(3, 2), game.pos());
        game.hold(LEFT, 60);
        assertEquals(Point2.of(1, 2), game.pos());
        assertEquals(CardinalDirection.W, game.player.getCurrentDirection());
    }

    @Test
    void tapOfAnotherDirectionOnlyTurns() {
        WorldGame game = new WorldGame("player").press(UP, 10);
        assertEquals(CardinalDirection.N, game.player.getCurrentDirection());
        assertEquals(Point2.of(2, 2), game.pos());
    }

    @Test
    void directionTappedMidStepTurnsOnceTheStepEnds() {
        WorldGame game = new WorldGame("player");
        // RIGHT is started by hand so that DOWN can be tapped 3 ticks into the step. The step
        // still ends at (3,2), and only then does the player turn S.
        game.logic.startInput(RIGHT);
        game.ticks(3).press(DOWN, 2);
        game.logic.endInput(RIGHT);
        game.ticks(20);
        assertEquals(Point2.of(3, 2), game.pos());
        assertEquals(CardinalDirection.S, game.player.getCurrentDirection());
    }

    @Test
    void interactingWithTheFacedSignOpensItsDialog() {
        WorldGame game = new WorldGame("player").press(DOWN, 10).press(Y1, 5);
        assertTrue(game.logic.getDialogController().hasDialog());
    }

    @Test
    void orbCostsKraftAndBreaksTheBushWhichRegenerates() {
        // One orb leaves kraft at 5. Forty ticks later the bush at (6,2) is gone, and 40 more
        // bring kraft back to 6.
        WorldGame game = new WorldGame("player").press(A1, 5);
        assertEquals(5, game.player.getKraft().getLevel());
        game.ticks(40);
        assertTrue(game.at(6, 2, Basket::getSimpleInteractor).isEmpty());
        game.ticks(40);
        assertEquals(6, game.player.getKraft().getLevel());
    }

    @Test
    void teleportNeedsItsProgressFlagAndCarriesThreeTiles() {
        // Without the teleport flag, A2 leaves the player at (2,2).
        WorldGame game = new WorldGame("player").press(A2, 30);
        assertEquals(Point2.of(2, 2), game.pos());
        BlueWizard.ProgressFlag.add(game.player.getProgress(), BlueWizard.ProgressFlag.teleport);
        game.press(A2, 30);
        // Landing is three tiles east, 2 + 3 = 5, and kraft ends at 3.
        assertEquals(Point2.of(5, 2), game.pos());
        assertEquals(3, game.player.getKraft().getLevel());
        assertTrue(game.logic.getBoard().getRooster().getTeam(game.player.getTeam()).anyMatch(a -> a == game.player));
    }

    @Test
    void shortKraftCastsNothing() {
        WorldGame game = new WorldGame("player").withTeleport();
        // Kraft 2 is not enough for a teleport and 0 is not enough for an orb, so neither the
        // position, the kraft nor the bush changes.
        game.player.getKraft().setLevel(2);
        game.press(A2, 10);
        assertEquals(Point2.of(2, 2), game.pos());
        assertEquals(2, game.player.getKraft().getLevel());
        game.player.getKraft().setLevel(0);
        game.press(A1, 40);
        assertTrue(game.at(6, 2, Basket::getSimpleInteractor).isPresent());
    }

    @Test
    void teleportBlockedAtLaunchHurtsAndStays() {
        // Row 3 of the terrain map has a blocked edge east of (2,3), so the teleport fails at
        // launch; the player stays and life ends at 5.
        WorldGame game = new WorldGame("terrain", 2, 3).withTeleport().press(A2, 40);
        assertEquals(Point2.of(2, 3), game.pos());
        assertEquals(5, game.player.getLife().getLevel());
    }

    @Test
    void teleportIndicatorShowsTheLandingTileBriefly() {
        WorldGame game = new WorldGame("player");
        BlueWizard.ProgressFlag.add(game.player.getProgress(), BlueWizard.ProgressFlag.teleport);
        // A3 with zero ticks shows the indicator on (5,2), three tiles ahead. It is gone 5 ticks
        // later, and the player has not moved.
        game.press(A3, 0);
        assertInstanceOf(TeleportIndicator.class, game.at(5, 2, Basket::getVisual).orElseThrow());
        game.ticks(5);
        assertTrue(game.at(5, 2, Basket::getVisual).isEmpty());
        assertEquals(Point2.of(2, 2), game.pos());
    }
}
