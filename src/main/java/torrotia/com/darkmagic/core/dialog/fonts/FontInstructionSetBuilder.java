/*
 * Builds a FontInstructionSet by walking a sprite sheet's cells row by row. Each accept or skip
 * call takes the next cell, so the order of calls must match the sheet layout. get wraps the
 * collected map without copying it.
 */
package torrotia.com.darkmagic.core.dialog.fonts;

import torrotia.com.darkmagic.io.graphics.ColorFilter;
import torrotia.com.darkmagic.io.graphics.asset.SpriteAsset;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class FontInstructionSetBuilder implements Supplier<FontInstructionSet> {

    private final SpriteAsset asset;
    private final ColorFilter colorFilter;
    private final int spaceWidth, lineBreakHeight;
    private final Map<Character, FontInstruction> instructions = new HashMap<>();

    /**
     * Cursor into the sheet: x is the column and y the row of the next cell to be taken.
     */
    private int x, y;

    public FontInstructionSetBuilder(SpriteAsset asset, ColorFilter colorFilter, int spaceWidth, int lineBreakHeight) {
        this.asset = asset;
        this.spaceWidth = spaceWidth;
        this.lineBreakHeight = lineBreakHeight;
        this.colorFilter = colorFilter;
    }

    /**
     * Adds a ready-made instruction without moving the cursor; a character already present is
     * replaced.
     */
    public FontInstructionSetBuilder accept(Character character, FontInstruction instruction) {
        instructions.put(character, instruction);
        return this;
    }

    public FontInstructionSetBuilder skip(int n) {
        for (int i = 0; i < n; i++) {
            accept(null, 0);
        }
        return this;
    }

    public FontInstructionSetBuilder accept(Character character, int width) {

        // Wraps before placing: with 16 columns, the 17th call finds x at 16 and takes cell (0,
        // 1). Running past the last row throws, so a list longer than the sheet fails while the
        // set is built.
        if (x >= asset.columns) {
            x = 0;
            y++;
        }

        if (y >= asset.rows) {
            throw new IllegalStateException();
        }

        if (character != null) {
            // Widths are stored doubled. A null character consumes its cell but maps nothing,
            // which is how skip works.
            instructions.put(character, new FontInstruction(character, x, y, width * 2, asset, colorFilter));
        }

        x++;
        return this;
    }

    @Override
    public FontInstructionSet get() {
        return new FontInstructionSet(spaceWidth, lineBreakHeight, instructions);
    }
}
