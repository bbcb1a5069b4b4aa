/*
 * Tests the quick menu opened with OPTIONS in region2: Help shows the game instructions, the game
 * over menu appears after the player dies past the checkpoint and reverts to it, and OPTIONS
 * closes the menu after the selection moved or after a dialog on top of it ended. dialogText()
 * compares glyphs with all whitespace removed.
 */
package torrotia.com.darkmagic;

import torrotia.com.darkmagic.core.GameLogic;
import torrotia.com.darkmagic.core.event.persist.StandardDialogEvent;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.agent.player.BlueWizard;

import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;
import static torrotia.com.darkmagic.TestGame.*;
import static torrotia.com.darkmagic.io.input.Input.InputCode.*;

class QuickMenuTest {

    @Test
    void helpShowsTheGameInstructions() {
        GameLogic logic = start();
        inRegion2(logic);

        press(OPTIONS, 20);
        assertEquals("OPTIONSHelpQuitgame", dialogText());
        // Y1 chooses the first entry, Help.
        press(Y1, 20);

        String help = Globals.textReferenceService.get("$game-instructions").get(0);
        assertTrue(help.contains("Escape"));
        // Whitespace is stripped from the expected text because dialogText() drops spaces and line
        // breaks.
        assertEquals(help.replaceAll("\\s", ""), dialogText());
    }

    @Test
    void gameOverMenuAppearsWhenThePlayerDiesAndRevertsToTheCheckpoint() {
        GameLogic logic = start();
        BlueWizard player = inRegion2(logic);
        walkOverTheCheckpoint();

        // The game over menu does not appear at once on damage, only after the ticks that follow.
        player.receiveDamage(CardinalDirection.S, logic.getBoard(), 10);
        assertFalse(logic.getDialogController().hasDialog());
        ticks(60);
        assertEquals("GAMEOVER.ReverttolastcheckpointHelpQuitgame", dialogText());

        press(Y1, 20);
        // Reverting makes a new player on the checkpoint cell (5,3) rather than moving the old
        // one.
        assertNotSame(player, logic.getPlayer());
        assertEquals(Point2.of(5, 3), logic.getPlayer().getPosition());
        assertFalse(logic.getDialogController().hasDialog());
    }

    @Test
    void escapeClosesTheQuickMenuAfterTheSelectionMoved() {
        GameLogic logic = start();
        inRegion2(logic);

        press(OPTIONS, 20);
        press(DOWN, 20);
        assertTrue(logic.getDialogController().hasDialog());
        press(OPTIONS, 20);
        assertFalse(logic.getDialogController().hasDialog());
    }

    @Test
    void escapeClosesTheQuickMenuAfterADialogOnTopOfItEnded() {
        GameLogic logic = start();
        inRegion2(logic);

        press(OPTIONS, 20);
        new StandardDialogEvent(List.of("hi")).trigger(logic.getPlayer());
        // Two Y1 presses close the "hi" dialog, leaving the quick menu on top with its text
        // unchanged.
        press(Y1, 0);
        press(Y1, 20);
        assertEquals("OPTIONSHelpQuitgame", dialogText());
        press(OPTIONS, 20);
        assertFalse(logic.getDialogController().hasDialog());
    }
}
