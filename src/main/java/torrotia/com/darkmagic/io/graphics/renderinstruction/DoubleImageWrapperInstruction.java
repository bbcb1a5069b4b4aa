/*
 * Shifts an already positioned render instruction by a further pixel amount, passing sprite cell,
 * asset and color filter straight through to it.
 */
package torrotia.com.darkmagic.io.graphics.renderinstruction;

import torrotia.com.darkmagic.io.graphics.ColorFilter;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.SpriteAsset;

public class DoubleImageWrapperInstruction implements PositionedRenderInstruction {

    private final PixelPoint position;
    private final PositionedRenderInstruction instruction;

    public DoubleImageWrapperInstruction(PixelPoint position, PositionedRenderInstruction instruction) {
        this.instruction = instruction;
        // The sum is fixed here, so later changes to the inner instruction's position are not
        // seen; sprite row and column are still read live on each call.
        this.position = instruction.getPosition().add(position);
    }

    @Override
    public PixelPoint getPosition() {
        return this.position;
    }

    @Override
    public int getSpriteRow() {
        return this.instruction.getSpriteRow();
    }

    @Override
    public int getSpriteColumn() {
        return this.instruction.getSpriteColumn();
    }

    @Override
    public SpriteAsset getAsset() {
        return this.instruction.getAsset();
    }

    @Override
    public ColorFilter getColorFilter() {
        return this.instruction.getColorFilter();
    }

}
