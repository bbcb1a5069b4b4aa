/*
 * Tests dialog events in the events/dialogs fixture by reading back what an open dialog shows.
 * shown turns the first dialog's glyphs into a string by matching each glyph against the font
 * sets, so tests can compare text, line breaks and fonts. pickupAt reveals which answer or end
 * event ran from the pickups it spawned. Every test starts a game with a window and answers
 * dialogs with key presses given a count of 0.
 */
package torrotia.com.darkmagic.core.event.persist;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.GameLogic;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.dialog.fonts.FontInstruction;
import torrotia.com.darkmagic.core.dialog.fonts.FontInstructionSet;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.io.graphics.renderinstruction.PositionedRenderInstruction;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;
import static torrotia.com.darkmagic.TestGame.*;
import static torrotia.com.darkmagic.io.input.Input.InputCode.*;

class DialogEventsTest {

    /** The text of the open dialog's page, read back from its glyphs: "/" for a new line, and the
     * font number after each glyph when withFonts. */
    private static String shown(boolean withFonts) {
        // Thirty ticks run first so the dialog's glyphs are in place before they are read.
        ticks(30);
        List<PositionedRenderInstruction> glyphs = Globals.logic.getDialogs().findFirst().orElseThrow()
                .getRenderInstructions().collect(Collectors.toList());
        StringBuilder text = new StringBuilder();
        // y holds the previous glyph's row; a greater y starts a new line and writes one "/".
        int y = glyphs.get(0).getPosition().getY();
        for (PositionedRenderInstruction g : glyphs) {
            if (g.getPosition().getY() > y) text.append('/');
            y = g.getPosition().getY();
            // Font sets 0 to 4 are tried in order, and the first glyph matching on asset, sprite
            // cell and colour filter wins. A glyph that matches no set adds nothing to the text.
            for (int n = 0; n < 5; n++) {
                FontInstruction match = FontInstructionSet.byNumber(n).getMap().values().stream()
                        .filter(f -> f.getAsset().equals(g.getAsset()) && f.getSpriteRow() == g.getSpriteRow()
                                && f.getSpriteColumn() == g.getSpriteColumn() && f.getColorFilter().equals(g.getColorFilter()))
                        .findFirst().orElse(null);
                if (match != null) {
                    text.append(match.c).append(withFonts ? String.valueOf(n) : "");
                    break;
                }
            }
        }
        return text.toString();
    }

    private static boolean pickupAt(int x, int y) {
        return Globals.logic.getBoard().get(Point2.of(x, y), Basket::getPickup).isPresent();
    }

    @Test
    void dialogWithTitleAndPagesBlocksTheGameUntilClosed() {
        GameLogic logic = load(startWithWindow(), "events/dialogs", Point2.of(1, 1), CardinalDirection.E);
        step(RIGHT);
        long tick = Globals.tickCount;
        // The title is on the first line and the first page's text is on the next.
        assertEquals("Ttl/ab", shown(false));
        // The thirty ticks inside shown did not advance the tick count, so the open dialog blocks
        // the game.
        assertEquals(tick, Globals.tickCount);
        // OK turns to the second page, and the title is shown again.
        press(OK, 0);
        assertEquals("Ttl/cd", shown(false));
        press(OK, 0);
        assertEquals(0, logic.getDialogs().count());
        // Once the dialog is closed, one tick advances the count again.
        ticks(1);
        assertEquals(tick + 1, Globals.tickCount);
    }

    @Test
    void answersArePickedByCodeOrBySelection() {
        load(startWithWindow(), "events/dialogs", Point2.of(2, 1), CardinalDirection.E);
        step(RIGHT);
        assertTrue(shown(false).startsWith("q/"));
        // N1 picks the first answer by its code, which spawns a pickup only at (3,2).
        press(N1, 0);
        assertTrue(pickupAt(3, 2));
        assertFalse(pickupAt(4, 2));

        // Stepping away and back opens the dialog again.
        step(DOWN);
        step(UP);
        // This call only waits for the dialog; its text is not checked.
        shown(false);
        // DOWN moves the selection to the second answer, and OK confirms it.
        press(DOWN, 0);
        press(OK, 0);
        assertTrue(pickupAt(4, 2));
        assertEquals(0, Globals.logic.getDialogs().count());
    }

    @Test
    void endEventAndMixedDialogsRunWhenADialogCloses() {
        load(startWithWindow(), "events/dialogs", Point2.of(3, 1), CardinalDirection.E);
        step(RIGHT);
        shown(false);
        // A move key goes to the open dialog; the end event at (5,2) runs only once OK closes it.
        press(RIGHT, 0);
        assertFalse(pickupAt(5, 2), "a move keeps the dialog open");
        press(OK, 0);
        assertTrue(pickupAt(5, 2));

        step(RIGHT);
        // With fonts shown, "a1" and then "b2" show that the dialogs in the mix use different
        // fonts.
        assertEquals("a1", shown(true));
        press(OK, 0);
        assertEquals("b2", shown(true));
        press(OK, 0);
        assertEquals(0, Globals.logic.getDialogs().count());
    }

    @Test
    void textStorePagesLineBreaksFontsAndKeyNames() {
        load(startWithWindow(), "events/dialogs", Point2.of(5, 1), CardinalDirection.E);
        step(RIGHT);
        // Spaces have no glyphs, so words run together; the "/" is the line break from the stored
        // text.
        assertEquals("Firstline/secondjoined", shown(false));
        press(OK, 0);
        assertEquals("Pagetwo", shown(false));
        press(OK, 0);

        step(RIGHT);
        // Each glyph is followed by the number of the font set it matched.
        assertEquals("a1b2A2", shown(true));
    }

    @Test
    void aDialogWhoseAnswersAreAllFilteredOutStillOpens() {
        load(startWithWindow(), "events/dialogs", Point2.of(1, 2), CardinalDirection.E);
        step(RIGHT);
        // Only the text "c" is shown, yet the dialog opens with no answers left.
        assertEquals("c", shown(false));
    }
}
