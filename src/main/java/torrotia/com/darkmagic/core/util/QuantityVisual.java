/*
 * Turns a Quantity into a row of sprite instructions, one icon per two units of its maximum.
 * recalculateCount is meant to be called repeatedly: each call advances every icon's animation.
 * When the whole-number level has changed, it either switches all icons to a super mode above a
 * threshold or sets each icon's sprite column from how much of its pair the level covers. The list
 * is rebuilt in place when the maximum no longer matches the icon count or super mode ends, so
 * getInstructions always returns the same list object.
 */
package torrotia.com.darkmagic.core.util;

import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.Quantity;
import torrotia.com.darkmagic.io.graphics.ColorFilter;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.SpriteAsset;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.com.darkmagic.io.graphics.renderinstruction.PositionedRenderInstruction;

import java.util.ArrayList;
import java.util.List;

public class QuantityVisual {
    private final List<HeartsInstruction> instructions;
    private final Type type;
    private final boolean isFloatRight;

    public enum Type {
        HEARTS,
        KRAFT
    }

    /**
     * Starts at -1 so the first recalculateCount call passes the unchanged-level check for any
     * level of zero or more.
     */
    private int prevLevel = -1;
    private boolean superMode;

    public QuantityVisual(Quantity quantity, int row, Type type, boolean isFloatRight) {
        this.type = type;
        this.isFloatRight = isFloatRight;
        instructions = new ArrayList<>();

        setupInstructions(row, (int) quantity.getMax());
    }

    private void setupInstructions(int row, int max) {
        instructions.clear();
        // With isFloatRight, icons shift left by (max - 1) * 16 px: max 6 gives 80, placing icons
        // for i = 0, 2, 4 at x -79, -47, -15 before the base offset.
        int xFloat = isFloatRight ? (max - 1) * 16 : 0;
        // Steps by two, so both max 6 and max 5 give three icons.
        for (int i = 0; i < max; i += 2) {
            instructions.add(createHeart(row, 0, i, xFloat));
        }
    }

    private HeartsInstruction createHeart(int row, int column, int i, int xFloat) {
        return new HeartsInstruction(column, row, PixelPoint.of(1 + i * 16 - xFloat, 66), StaticSpriteAsset.hearts);
    }

    public List<? extends PositionedRenderInstruction> getInstructions() {
        return instructions;
    }

    public void recalculateCount(Quantity quantity, int row) {
        // Runs before the level check so the super Kraft animation keeps advancing even when the
        // level stays the same.
        instructions.forEach(HeartsInstruction::increment);

        int l = (int) quantity.getLevel();
        if (l == prevLevel) {
            // level has not changed
            return;
        }

        prevLevel = l;

        if (type == Type.KRAFT) {
            // Kraft enters super mode only above max + 2, hearts above max; while in super mode
            // the method returns early and leaves columns and the list untouched.
            if (l > quantity.getMax() + 2) {
                if (!superMode) {
                    superMode = true;
                    instructions.forEach(HeartsInstruction::setSuperKraftMode);
                }
                return;
            } else if (superMode) {
                superMode = false;
                // Leaving super mode rebuilds the icons, which drops their super row, column and
                // flag.
                setupInstructions(row, (int) quantity.getMax());
            }
        } else if (type == Type.HEARTS) {
            if (l > quantity.getMax()) {
                if (!superMode) {
                    superMode = true;
                    instructions.forEach(HeartsInstruction::setSuperHeartsMode);
                }
                return;
            } else if (superMode) {
                superMode = false;
                setupInstructions(row, (int) quantity.getMax());
            }
        }

        // Clamping keeps the loop below inside the list: with max 6 and level 8, i would reach 6
        // and index icon 3 of 3.
        if (l > quantity.getMax()) {
            l = (int) quantity.getMax();
        }

        // Rebuilds when the icon count differs from max / 2, as after the maximum changes.
        if (quantity.getMax() / 2 != instructions.size()) {
            setupInstructions(row, (int) quantity.getMax());
        }

        // Column 0 marks a pair the level fully covers, 1 a pair with one unit left, and 2 a pair
        // it does not reach: max 6 and level 3 give columns 0, 1, 2.
        int i;
        for (i = 0; i < l; i += 2) {
            instructions.get(i / 2).setColumn(l - i == 1 ? 1 : 0);
        }
        for (; i < quantity.getMax(); i += 2) {
            instructions.get(i / 2).setColumn(2);
        }
    }

    /**
     * One icon: a fixed screen position with a mutable sprite row and column into the hearts
     * asset, drawn with no colour filter.
     */
    private static final class HeartsInstruction implements PositionedRenderInstruction {
        private final PixelPoint position;
        private int row;
        private int column;
        private final StaticSpriteAsset asset;
        private final ColorFilter colorFilter;
        private boolean superKraftMode;
        /**
         * Drives the flip of column between 1 and 2 while super Kraft mode is on.
         */
        private final Ticker superTicker = new Ticker(8);

        private HeartsInstruction(int column, int row, PixelPoint offset, StaticSpriteAsset asset) {
            // Fixed at construction as the pixel position of grid cell (1, 0) plus the offset from
            // createHeart.
            this.position = InternalRenderInstruction.getPixelPosition(Point2.of(1, 0)).add(offset);
            this.row = row;
            this.column = column;
            this.asset = asset;
            this.colorFilter = ColorFilter.none();
        }

        public void setColumn(int column) {
            this.column = column;
        }

        public void setRow(int row) {
            this.row = row;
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
        public SpriteAsset getAsset() {
            return asset.config;
        }

        @Override
        public ColorFilter getColorFilter() {
            return colorFilter;
        }

        @Override
        public PixelPoint getPosition() {
            return position;
        }

        public void increment() {
            if (superKraftMode) {
                superTicker.next(() -> {
                    if (column == 1) {
                        column = 2;
                    } else {
                        column = 1;
                    }
                });
            }
        }

        public void setSuperKraftMode() {
            this.superKraftMode = true;
            row = 2;
            column = 1;
        }

        /**
         * Unlike Kraft, super hearts mode sets no flag, so increment leaves the icon still.
         */
        public void setSuperHeartsMode() {
            row = 2;
            column = 0;
        }
    }
}
