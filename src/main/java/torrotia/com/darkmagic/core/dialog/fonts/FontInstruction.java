/*
 * Describes one glyph of a font: which cell of the sprite sheet holds it, how far text advances
 * after it, and the color filter it is drawn with. FontInstructionSetBuilder creates these, and a
 * FontInstructionSet groups them by character.
 */
package torrotia.com.darkmagic.core.dialog.fonts;

import torrotia.com.darkmagic.io.graphics.ColorFilter;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.SpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;

public class FontInstruction implements InternalRenderInstruction {

    public final char c;
    private final int column;
    private final int row;
    /**
     * Advance width in pixels, already doubled by the builder from the width given to accept.
     */
    private final int width;
    private final SpriteAsset asset;
    private final ColorFilter colorFilter;

    public FontInstruction(char c, int column, int row, int width, SpriteAsset asset, ColorFilter filter) {
        this.c = c;
        this.column = column;
        this.row = row;
        this.width = width;
        this.asset = asset;
        this.colorFilter = filter;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public int getSpriteRow() {
        return row;
    }

    @Override
    public int getSpriteColumn() {
        return column;
    }

    @Override
    public int zLevel() {
        // The z level is fixed, and both setZLevel and setColorFilter throw, so a glyph's layering
        // and color cannot change after construction.
        return -1;
    }

    @Override
    public void setZLevel(int zLevel) {
        throw new UnsupportedOperationException();
    }

    @Override
    public SpriteAsset getAsset() {
        return asset;
    }

    @Override
    public PixelPoint getRenderOffset() {
        return PixelPoint.zero();
    }

    @Override
    public ColorFilter getColorFilter() {
        return colorFilter;
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        throw new UnsupportedOperationException();
    }
}
