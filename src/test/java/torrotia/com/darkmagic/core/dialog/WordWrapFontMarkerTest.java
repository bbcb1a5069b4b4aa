package torrotia.com.darkmagic.core.dialog;

import torrotia.com.darkmagic.core.dialog.fonts.FontInstructionSet;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.renderinstruction.PositionedRenderInstruction;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

class WordWrapFontMarkerTest {

    @Test
    void aWrappedWordWithAFontMarkerKeepsTheTextBeforeIt() {
        // In the small fonts "cccc" reaches x 144 on the first line, past the edge at 142.
        List<PositionedRenderInstruction> glyphs = DialogCharacter.fromString(FontInstructionSet.normal(),
                "aaaa bbbb |f2|cccc dddd", PixelPoint.of(2, 2), 140);

        assertEquals("aaaabbbbccccdddd", glyphs.stream()
                .map(g -> String.valueOf(((DialogCharacter) g).getInstruction().c)).collect(Collectors.joining()));
        assertEquals(2, glyphs.get(7).getPosition().getY());
        assertEquals(26, glyphs.get(8).getPosition().getY());
        assertEquals(2, glyphs.get(8).getPosition().getX());
    }
}
