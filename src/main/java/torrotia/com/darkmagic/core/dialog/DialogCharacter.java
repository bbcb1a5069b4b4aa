package torrotia.com.darkmagic.core.dialog;

import torrotia.com.avivutil.Require;
import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.dialog.fonts.FontInstruction;
import torrotia.com.darkmagic.core.dialog.fonts.FontInstructionSet;
import torrotia.com.darkmagic.io.graphics.ColorFilter;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.SpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.PositionedRenderInstruction;
import torrotia.com.darkmagic.io.input.Input;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * A single glyph drawn at a fixed pixel position.
 */
public class DialogCharacter implements PositionedRenderInstruction {

    private final PixelPoint position;
    private final FontInstruction instruction;

    public DialogCharacter(PixelPoint position, FontInstruction instruction) {
        this.position = position;
        this.instruction = instruction;
    }

    public static List<PositionedRenderInstruction> simpleText(FontInstructionSet font, String text, PixelPoint position) {
        List<PositionedRenderInstruction> list = new ArrayList<>();
        var start = position;
        for (int i = 0; i < text.length(); i++) {
            final var c = text.charAt(i);
            switch (c) {
                // A space draws nothing and only advances the pen.
                case ' ' -> position = position.add(PixelPoint.of(font.getSpaceWidth(), 0));
                // Each '\n' goes back to the start x and moves down one line height from the
                // current line.
                case '\n' -> position = PixelPoint.of(start.getX(), position.getY() + font.getLineBreakHeight());
                default -> {
                    FontInstruction instruction = font.getMap().get(c);
                    // Any character missing from the font fails here.
                    Require.notNull(instruction, "Character '" + c + "' not found in font set");
                    list.add(new DialogCharacter(position, instruction));
                    position = position.add(PixelPoint.of(instruction.getWidth(), 0));
                }
            }
        }
        return list;
    }

    public static List<PositionedRenderInstruction> fromString(FontInstructionSet defaultFont, String text, PixelPoint start, int dimX) {
        // Key names are substituted before layout, so the wrapping below measures the text as it
        // is actually shown.
        text = findKeyReferences(text);
        List<PositionedRenderInstruction> list = new ArrayList<>();
        var pos = start;
        var xMax = start.getX() + dimX;

        int wordStart = 0;
        FontInstructionSet font = defaultFont;
        FontInstructionSet wordFont = defaultFont;
        for (int i = 0; i < text.length(); i++) {
            final var c = text.charAt(i);

            // spaces, line breaks and font switches
            switch (c) {
                case ' ' -> {
                    pos = pos.add(PixelPoint.of(font.getSpaceWidth(), 0));
                    // A space ends a word, so the next glyph starts a new word that may be
                    // wrapped.
                    wordStart = i + 1;
                    wordFont = font;
                    continue;
                }
                case '\n' -> {
                    pos = PixelPoint.of(start.getX(), pos.getY() + font.getLineBreakHeight());
                    wordStart = i + 1;
                    wordFont = font;
                    continue;
                }
                case '|' -> {
                    // A "|fN|" marker switches to font N, which must be a single digit. At least
                    // one character has to follow the marker; a marker at the very end, or any
                    // other '|', is drawn as a glyph.
                    if (i < text.length() - 4) {
                        var meta1 = text.charAt(i + 1);
                        var meta2 = text.charAt(i + 2);
                        var meta3 = text.charAt(i + 3);
                        if (meta1 == 'f' && meta3 == '|') {
                            i += 3;
                            font = FontInstructionSet.byNumber(Integer.parseInt(String.valueOf(meta2)));
                            continue;
                        }
                    }
                }
            }

            FontInstruction instruction = font.getMap().get(c);
            Require.notNull(instruction, "Character '" + c + "' not found in font set");
            list.add(new DialogCharacter(pos, instruction));
            pos = pos.add(PixelPoint.of(instruction.getWidth(), 0));

            // When the glyph just placed reaches the right edge, the current word is undone and
            // laid out again on the next line, in the font it started with. For example, with start
            // x 2 and width 576, wrapping happens at x >= 578.
            if (pos.getX() >= xMax) {
                // carriage return!

                // Glyphs of this word placed before the current one; its "|fN|" markers placed none.
                int wordLength = text.substring(wordStart, i).replaceAll("\\|f.\\|", "").length();
                // A word that already starts its line fits no better on the next one, so it is broken
                // before the current glyph instead; a lone glyph wider than the line stays put.
                if (list.get(list.size() - wordLength - 1).getPosition().getX() == start.getX()) {
                    if (wordLength == 0) {
                        continue;
                    }
                    wordStart = i;
                    wordFont = font;
                    wordLength = 0;
                }

                pos = list.get(list.size() - wordLength - 1).getPosition();

                i = wordStart - 1;

                list = list.subList(0, list.size() - wordLength - 1);
                pos = PixelPoint.of(start.getX(), pos.getY() + font.getLineBreakHeight());
                font = wordFont;
            }
        }

        return list;
    }

    /**
     * Matches |kNAME|, where NAME has at least two characters.
     */
    private static final Pattern pattern = Pattern.compile("\\|k([^<]\\w+)\\|");

    // replaces |kCODE| references with the upper-case name of the bound input
    private static String findKeyReferences(String text) {
        final var matcher = pattern.matcher(text);
        StringBuilder replacedText = new StringBuilder(text.length());
        while (matcher.find()) {
            final var keyReference = matcher.group(1);
            // An unknown NAME throws here.
            final var code = Input.InputCode.valueOf(keyReference);
            final var name = Globals.input.getInputName(code).toUpperCase();
            matcher.appendReplacement(replacedText, name);
        }
        matcher.appendTail(replacedText);
        return replacedText.toString();
    }

    @Override
    public PixelPoint getPosition() {
        return position;
    }

    @Override
    public int getSpriteRow() {
        return instruction.getSpriteRow();
    }

    @Override
    public int getSpriteColumn() {
        return instruction.getSpriteColumn();
    }

    @Override
    public SpriteAsset getAsset() {
        return instruction.getAsset();
    }

    @Override
    public ColorFilter getColorFilter() {
        return instruction.getColorFilter();
    }


    public FontInstruction getInstruction() {
        return instruction;
    }
}
