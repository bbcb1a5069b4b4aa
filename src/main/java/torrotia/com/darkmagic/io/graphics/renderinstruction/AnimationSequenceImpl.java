/*
 * Walks a sprite sheet's grid cell by cell in reading order, left to right and then top to bottom,
 * moving one cell every changeEvery ticks and wrapping to the start cell after the last. startRow
 * and startColumn bound the walk from below, maxRow and maxColumn (exclusive) from above, and each
 * new row restarts at startColumn. The current row and column feed the RenderInstruction getters,
 * while z-level, color filter and render offset are mutable settings carried alongside.
 */
package torrotia.com.darkmagic.io.graphics.renderinstruction;

import torrotia.com.darkmagic.io.graphics.ColorFilter;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.SpriteAsset;

public class AnimationSequenceImpl implements AnimationSequence {

    private int currentRow = 0;
    private int currentColumn = 0;
    /**
     * Ticks counted toward the next cell change; going forward it runs from 0 to changeEvery - 1.
     */
    private int changeEveryCount = 0;
    private final int maxRow;
    private final int maxColumn;
    private final int startRow;
    private final int startColumn;
    private final int changeEvery;
    private int zLevel;
    private final SpriteAsset asset;
    private ColorFilter colorFilter = ColorFilter.none();
    private PixelPoint renderOffset = PixelPoint.zero();

    /**
     * Covers the whole sheet from cell 0,0. Here changeEvery comes before zLevel, the reverse of
     * the other constructors.
     */
    public AnimationSequenceImpl(SpriteAsset asset, int changeEvery, int zLevel) {
        this.asset = asset;
        this.changeEvery = changeEvery;
        this.maxRow = asset.rows;
        this.startRow = 0;
        this.maxColumn = asset.columns;
        this.startColumn = 0;
        this.zLevel = zLevel;
    }

    /**
     * Limits the walk to the first maxRow rows and maxColumn columns, starting at 0,0.
     */
    public AnimationSequenceImpl(SpriteAsset asset, int zLevel, int changeEvery, int maxRow, int maxColumn) {
        this.asset = asset;
        this.changeEvery = changeEvery;
        this.maxRow = maxRow;
        this.startRow = 0;
        this.maxColumn = maxColumn;
        this.startColumn = 0;
        this.zLevel = zLevel;
    }

    /**
     * Starts at (startRow, startColumn), and both wrap directions return there.
     */
    public AnimationSequenceImpl(SpriteAsset asset, int zLevel, int changeEvery, int maxRow, int maxColumn, int startRow, int startColumn) {
        this.asset = asset;
        this.changeEvery = changeEvery;
        this.maxRow = maxRow;
        this.startRow = startRow;
        this.currentRow = startRow;
        this.maxColumn = maxColumn;
        this.startColumn = startColumn;
        this.currentColumn = startColumn;
        this.zLevel = zLevel;
    }

    @Override
    public void increment() {
        // Example with changeEvery 3: the first two calls raise the count to 1 and 2 and return;
        // the third reaches 3, clears it and moves one cell. A changeEvery of 0 or 1 moves on
        // every call.
        if (++this.changeEveryCount < this.changeEvery) {
            return;
        }
        this.changeEveryCount = 0;
        if (this.currentColumn < this.maxColumn - 1) {
            this.currentColumn++;
        } else if (this.currentRow < this.maxRow - 1) {
            this.currentRow++;
            this.currentColumn = startColumn;
        } else {
            this.currentColumn = startColumn;
            this.currentRow = startRow;
        }
    }

    @Override
    public void decrement() {
        // Counts down, so from a count of 0 or 1 the cell moves back at once. The count is then
        // set to changeEvery, so each later step back takes changeEvery calls.
        if (--this.changeEveryCount > 0) {
            return;
        }

        this.changeEveryCount = this.changeEvery;

        if (this.currentColumn > this.startColumn) {
            this.currentColumn--;
        } else if (this.currentRow > this.startRow) {
            this.currentRow--;
            this.currentColumn = this.maxColumn - 1;
        } else {
            this.currentColumn = this.maxColumn - 1;
            this.currentRow = this.maxRow - 1;
        }
    }

    @Override
    public void reset() {
        this.currentRow = startRow;
        this.currentColumn = startColumn;
        this.changeEveryCount = 0;
    }

    @Override
    public void setZLevel(int zLevel) {
        this.zLevel = zLevel;
    }

    @Override
    public int zLevel() {
        return this.zLevel;
    }

    @Override
    public int getSpriteRow() {
        return this.currentRow;
    }

    @Override
    public int getSpriteColumn() {
        return this.currentColumn;
    }

    @Override
    public SpriteAsset getAsset() {
        return this.asset;
    }

    /**
     * Changes this instance and returns it for chaining.
     */
    public AnimationSequenceImpl withRenderOffset(PixelPoint renderOffset) {
        this.renderOffset = renderOffset;
        return this;
    }

    @Override
    public PixelPoint getRenderOffset() {
        return this.renderOffset;
    }

    @Override
    public ColorFilter getColorFilter() {
        return this.colorFilter;
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        this.colorFilter = filter;
    }

    public AnimationSequenceImpl withColorFilter(ColorFilter filter) {
        this.colorFilter = filter;
        return this;
    }

    public int getSize() {
        // Ticks for one pass over the walked area: changeEvery 2 over columns 0..3 and rows 0..1
        // gives 2 * 4 * 2 = 16.
        return this.changeEvery * (this.maxColumn - this.startColumn) * (this.maxRow - this.startRow);
    }

    public int getCurrentCount() {
        // Counts ticks from cell 0,0 over the full row width, not from the start cell: changeEvery
        // 2, maxColumn 4, row 1, column 2 and count 1 give 1 + 4 + 8 = 13.
        return this.changeEveryCount + this.changeEvery * this.currentColumn + this.changeEvery * this.maxColumn * this.currentRow;
    }
}
