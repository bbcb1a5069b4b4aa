/*
 * Checks how DialogCharacter lays text out as positioned glyphs: word wrapping at a pixel width
 * when a font marker sits inside the text, plain text split on new lines, and a first word too
 * long for its line. Each test reads the glyph list back by index and compares the x and y of
 * chosen glyphs. In the normal font set the first line is at y 2 and each further line is 24
 * pixels lower.
 */
package torrotia.com.darkmagic.core.dialog;

import torrotia.com.darkmagic.core.dialog.fonts.FontInstructionSet;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.renderinstruction.PositionedRenderInstruction;

import org.junit.jupiter.api.Test;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

class WordWrapFontMarkerTest {

    @Test
    void aWrappedWordWithAFontMarkerKeepsTheTextBeforeIt() {
        // In the small fonts "cccc" reaches x 144 on the first line, past the edge at 142.
        List<PositionedRenderInstruction> glyphs = DialogCharacter.fromString(FontInstructionSet.normal(),
                "aaaa bbbb |f2|cccc dddd", PixelPoint.of(2, 2), 140);

        // The spaces and the "|f2|" marker yield no glyphs, so the sixteen letters are glyphs 0 to
        // 15 in order.
        assertEquals("aaaabbbbccccdddd", glyphs.stream()
                .map(g -> String.valueOf(((DialogCharacter) g).getInstruction().c)).collect(Collectors.joining()));
        // Glyph 7 is the last "b" and is still on the first line.
        assertEquals(2, glyphs.get(7).getPosition().getY());
        // Glyph 8, the first "c", wraps to the second line at 2 + 24 = 26.
        assertEquals(26, glyphs.get(8).getPosition().getY());
        // The wrapped word starts again at the left margin given as the start point.
        assertEquals(2, glyphs.get(8).getPosition().getX());
    }

    @Test
    void simpleTextPutsEachLineBelowThePreviousOne() {
        List<PositionedRenderInstruction> glyphs = DialogCharacter.simpleText(FontInstructionSet.normal(), "a\nb\nc", PixelPoint.of(2, 2));

        // The lines run 2, 26, 50: each is 24 pixels below the last.
        assertEquals(26, glyphs.get(1).getPosition().getY());
        assertEquals(50, glyphs.get(2).getPosition().getY());
        assertEquals(2, glyphs.get(2).getPosition().getX());
    }

    @Test
    void aFirstWordWiderThanTheLineIsBrokenAtTheEdge() {
        // The timeout makes the test fail instead of hanging if the layout never finishes on an
        // overlong word.
        List<PositionedRenderInstruction> glyphs = assertTimeoutPreemptively(Duration.ofSeconds(5), () ->
                DialogCharacter.fromString(FontInstructionSet.normal(), "aaaaaaaaaaaaaaaa b", PixelPoint.of(2, 2), 140));

        // Sixteen a's and the b give 17 glyphs; the space gives none.
        assertEquals(17, glyphs.size());
        // Glyphs 0 to 10, eleven a's, fit on the first line.
        assertEquals(2, glyphs.get(10).getPosition().getY());
        // The twelfth a is broken onto the second line at the left margin.
        assertEquals(PixelPoint.of(2, 26), glyphs.get(11).getPosition());
        // Glyph 16, the b, follows the last five a's and the space on the second line.
        assertEquals(PixelPoint.of(70, 26), glyphs.get(16).getPosition());
    }
}
