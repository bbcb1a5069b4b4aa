package torrotia.com.darkmagic;

import torrotia.com.darkmagic.core.GameLogic;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.agent.player.BlueWizard;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;
import static torrotia.com.darkmagic.RegionHelper.*;
import static torrotia.com.darkmagic.io.input.Input.InputCode.*;

class QuickMenuTest {

    @Test
    void helpShowsTheGameInstructions() {
        GameLogic logic = TestGame.start();
        inRegion2(logic);

        press(logic, OPTIONS);
        assertEquals("OPTIONSHelpQuitgame", dialogText(logic));
        press(logic, Y1);

        String help = Globals.textReferenceService.get("$game-instructions").get(0);
        assertTrue(help.contains("Escape"));
        assertEquals(help.replaceAll("\\s", ""), dialogText(logic));
    }

    @Test
    void gameOverMenuAppearsWhenThePlayerDiesAndRevertsToTheCheckpoint() {
        GameLogic logic = TestGame.start();
        BlueWizard player = inRegion2(logic);
        press(logic, RIGHT);
        press(logic, RIGHT);
        press(logic, RIGHT);
        press(logic, Y1); // closes "Progress saved!"
        press(logic, RIGHT);

        player.receiveDamage(CardinalDirection.S, logic.getBoard(), 10);
        assertFalse(logic.getDialogController().hasDialog());
        ticks(logic, 60);
        assertEquals("GAMEOVER.ReverttolastcheckpointHelpQuitgame", dialogText(logic));

        press(logic, Y1);
        assertNotSame(player, logic.getPlayer());
        assertEquals(Point2.of(5, 3), logic.getPlayer().getPosition());
        assertFalse(logic.getDialogController().hasDialog());
    }

    @Test
    void escapeClosesTheQuickMenuAfterTheSelectionMoved() {
        GameLogic logic = TestGame.start();
        inRegion2(logic);

        press(logic, OPTIONS);
        press(logic, DOWN);
        assertTrue(logic.getDialogController().hasDialog());
        press(logic, OPTIONS);
        assertFalse(logic.getDialogController().hasDialog());
    }
}
