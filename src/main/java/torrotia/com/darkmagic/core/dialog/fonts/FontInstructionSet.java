/*
 * Holds the fixed fonts used for dialog text, each a map from character to FontInstruction plus a
 * space width and a line height. All five sets are built once when the class initializes and are
 * reached by index or through large, normal and ooc. Each generator lists characters in the order
 * their cells appear on a sprite sheet, and FontInstructionSetBuilder turns that order into sheet
 * positions, so the place of every accept call matters. normal and ooc share one sheet and one
 * table of widths and differ only in their color filter.
 */
package torrotia.com.darkmagic.core.dialog.fonts;

import torrotia.com.darkmagic.io.graphics.ColorFilter;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;

import java.util.Map;

public class FontInstructionSet {

    /**
     * byNumber, large, normal and ooc all rely on this order: 0 large, 1 small normal, 2 small
     * ooc, 3 glyphs, 4 gothic. Inserting an entry shifts every later index.
     */
    private static final FontInstructionSet[] sets = new FontInstructionSet[]{
            generateLarge(),
            generateSmallNormal(),
            generateSmallOoc(),
            generateGlyphs(),
            generateGothic()
    };

    /**
     * Any number outside 0 to 4 throws ArrayIndexOutOfBoundsException.
     */
    public static FontInstructionSet byNumber(int number) {
        return sets[number];
    }

    public static FontInstructionSet large() {
        return sets[0];
    }

    public static FontInstructionSet normal() {
        return sets[1];
    }

    public static FontInstructionSet ooc() {
        return sets[2];
    }

    static FontInstructionSet generateLarge() {
        // Large font with space 10 and line height 32. Lowercase, then uppercase, fill the cells
        // from the first one on the sheet. The builder doubles widths, so 'm' at 13 advances 26
        // pixels.
        return new FontInstructionSetBuilder(StaticSpriteAsset.fontLarge.config, ColorFilter.none(), 10, 32)
                .accept('a', 9)
                .accept('b', 11)
                .accept('c', 11)
                .accept('d', 11)
                .accept('e', 9)
                .accept('f', 8)
                .accept('g', 9)
                .accept('h', 11)
                .accept('i', 5)
                .accept('j', 5)
                .accept('k', 9)
                .accept('l', 5)
                .accept('m', 13)
                .accept('n', 9)
                .accept('o', 9)
                .accept('p', 10)
                .accept('q', 10)
                .accept('r', 8)
                .accept('s', 8)
                .accept('t', 6)
                .accept('u', 9)
                .accept('v', 10)
                .accept('w', 14)
                .accept('x', 10)
                .accept('y', 10)
                .accept('z', 9)

                .accept('A', 14)
                .accept('B', 10)
                .accept('C', 11)
                .accept('D', 12)
                .accept('E', 11)
                .accept('F', 11)
                .accept('G', 12)
                .accept('H', 13)
                .accept('I', 5)
                .accept('J', 9)
                .accept('K', 12)
                .accept('L', 11)
                .accept('M', 16)
                .accept('N', 12)
                .accept('O', 12)
                .accept('P', 10)
                .accept('Q', 12)
                .accept('R', 12)
                .accept('S', 9)
                .accept('T', 11)
                .accept('U', 12)
                .accept('V', 12)
                .accept('W', 16)
                .accept('X', 11)
                .accept('Y', 13)
                .accept('Z', 12)
                .get();

    }

    /**
     * Uses the small sheet without a filter. Its lines are 24 pixels apart, which is also the step
     * Answer uses between answer lines.
     */
    static FontInstructionSet generateSmallNormal() {
        return generateSmall(new FontInstructionSetBuilder(StaticSpriteAsset.fontSmall.config, ColorFilter.none(), 8, 24));
    }

    static FontInstructionSet generateSmallOoc() {
        // Same sheet and widths as the normal small font, drawn through this color filter. Answer
        // and Title use this set for keys, highlights and titles.
        ColorFilter filter = new ColorFilter(1f,0.729f,0.11f,1f);
        return generateSmall(new FontInstructionSetBuilder(StaticSpriteAsset.fontSmall.config, filter, 8, 24));
    }

    /**
     * Shared by both small sets so their cell layout and widths cannot drift apart. pre must be a
     * fresh builder, because its cursor continues from wherever it stands.
     */
    static FontInstructionSet generateSmall(FontInstructionSetBuilder pre) {
        // The first 32 cells carry no character, so ' ' lands on cell 32 and the rest follow in
        // character-code order up to '~'. One more cell is skipped before the guillemets and
        // arrows. Removing or reordering a line moves every later glyph onto the wrong cell.
        return pre
                .skip(32)

                .accept(' ',8)
                .accept('!', 3)
                .accept('"', 8)
                .accept('#', 8)
                .accept('$', 8)
                .accept('%', 8)
                .accept('&', 8)
                .accept('\'', 2)
                .accept('(', 5)
                .accept(')', 5)
                .accept('*', 8)
                .accept('+', 8)
                .accept(',', 3)
                .accept('-', 8)
                .accept('.', 2)
                .accept('/', 5)
                .accept('0', 6)
                .accept('1', 6)
                .accept('2', 6)
                .accept('3', 6)

                .accept('4', 6)
                .accept('5', 6)
                .accept('6', 6)
                .accept('7', 6)
                .accept('8', 6)
                .accept('9', 6)
                .accept(':', 2)
                .accept(';', 8)
                .accept('<', 8)
                .accept('=', 5)
                .accept('>', 8)
                .accept('?', 6)
                .accept('@', 8)
                .accept('A', 6)
                .accept('B', 5)
                .accept('C', 6)
                .accept('D', 6)
                .accept('E', 6)

                .accept('F', 6)
                .accept('G', 6)
                .accept('H', 6)
                .accept('I', 4)
                .accept('J', 5)
                .accept('K', 6)
                .accept('L', 6)
                .accept('M', 8)
                .accept('N', 7)
                .accept('O', 6)
                .accept('P', 5)
                .accept('Q', 6)
                .accept('R', 6)
                .accept('S', 6)
                .accept('T', 6)
                .accept('U', 6)
                .accept('V', 6)
                .accept('W', 8)

                .accept('X', 8)
                .accept('Y', 6)
                .accept('Z', 7)
                .accept('[', 6)
                .accept('\\', 8)
                .accept(']', 6)
                .accept('^', 8)
                .accept('_', 8)
                .accept('`', 8)
                .accept('a', 6)
                .accept('b', 6)
                .accept('c', 5)
                .accept('d', 6)
                .accept('e', 6)
                .accept('f', 4)
                .accept('g', 6)
                .accept('h', 5)
                .accept('i', 2)

                .accept('j', 4)
                .accept('k', 5)
                .accept('l', 3)
                .accept('m', 7)
                .accept('n', 5)
                .accept('o', 5)
                .accept('p', 6)
                .accept('q', 6)
                .accept('r', 5)
                .accept('s', 5)
                .accept('t', 5)
                .accept('u', 5)
                .accept('v', 6)
                .accept('w', 8)
                .accept('x', 6)
                .accept('y', 6)
                .accept('z', 5)

                .accept('{',  8)
                .accept('|',  8)
                .accept('}',  8)
                .accept('~',  8)
                .skip(1)
                .accept('«', 7)
                .accept('»', 7)
                .accept('→', 8)
                .accept('↓', 8)
                .accept('←', 8)
                .accept('↑', 8)

                .get();
    }

    static FontInstructionSet generateGlyphs() {
        // Glyph sheet holding only some punctuation, lowercase letters and the two guillemets, in
        // sheet order from the first cell. Uppercase letters and space are not mapped, so supports
        // returns false for them.
        return new FontInstructionSetBuilder(StaticSpriteAsset.glyphs.config, ColorFilter.none(), 10, 24)
                .accept('!', 3)
                .accept('(', 5)
                .accept(')', 5)
                .accept(',', 3)
                .accept('-', 8)
                .accept('.', 2)
                .accept(':', 2)
                .accept('?', 6)

                .accept('a', 3)
                .accept('b', 6)
                .accept('c', 6)
                .accept('d', 6)
                .accept('e', 3)
                .accept('f', 6)
                .accept('g', 6)
                .accept('h', 6)
                .accept('i', 3)
                .accept('j', 6)
                .accept('k', 6)
                .accept('l', 6)
                .accept('m', 9)

                .accept('n', 8)
                .accept('o', 5)
                .accept('p', 6)
                .accept('q', 6)
                .accept('r', 8)
                .accept('s', 8)
                .accept('t', 6)
                .accept('u', 5)
                .accept('v', 6)
                .accept('w', 6)
                .accept('x', 6)
                .accept('y', 5)
                .accept('z', 6)

                .accept('«', 7)
                .accept('»', 7)
                .get();
    }

    static FontInstructionSet generateGothic() {
        // Gothic sheet holding only uppercase letters, then '.' and ','. Space width is 11 and
        // line height is 34.
        return new FontInstructionSetBuilder(StaticSpriteAsset.fontGothic.config, ColorFilter.none(), 11, 34)
                .accept('A', 13)
                .accept('B', 11)
                .accept('C', 11)
                .accept('D', 11)
                .accept('E', 11)
                .accept('F', 11)
                .accept('G', 12)
                .accept('H', 12)
                .accept('I', 8)
                .accept('J', 9)
                .accept('K', 12)
                .accept('L', 11)
                .accept('M', 17)
                .accept('N', 12)
                .accept('O', 12)
                .accept('P', 10)
                .accept('Q', 12)
                .accept('R', 12)
                .accept('S', 10)
                .accept('T', 11)
                .accept('U', 12)
                .accept('V', 12)
                .accept('W', 16)
                .accept('X', 11)
                .accept('Y', 13)
                .accept('Z', 12)

                .accept('.', 3)
                .accept(',', 4)
                .get();
    }

    /**
     * spaceWidth is kept apart from the map. The two small sets also map ' ' itself with width 8,
     * which is stored doubled as 16.
     */
    private final int spaceWidth, lineBreakHeight;
    /**
     * Maps each character to its glyph. This is the builder's own map, not a copy.
     */
    private final Map<Character, FontInstruction> instructions;

    public FontInstructionSet(int spaceWidth, int lineBreakHeight, Map<Character, FontInstruction> instructions) {
        this.spaceWidth = spaceWidth;
        this.lineBreakHeight = lineBreakHeight;
        this.instructions = instructions;
    }

    /**
     * Returns the live map, so a change made through it alters the font for every user of the
     * shared set.
     */
    public Map<Character, FontInstruction> getMap() {
        return instructions;
    }

    public int getSpaceWidth() {
        return spaceWidth;
    }

    public int getLineBreakHeight() {
        return lineBreakHeight;
    }

    /**
     * A character absent from the map is unsupported, including ' ' in the large, glyph and gothic
     * sets.
     */
    public boolean supports(char character) {
        return instructions.containsKey(character);
    }

    /**
     * Returns false at the first character missing from the map; an empty string counts as
     * supported.
     */
    public boolean supports(String string) {
        for (int i = 0; i < string.length(); i++) {
            if (!supports(string.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
