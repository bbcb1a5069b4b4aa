/*
 * Places an unpositioned render instruction at a pixel position plus the instruction's own render
 * offset, and forwards sprite cell, asset, color filter and z-level to it.
 */
package torrotia.com.darkmagic.io.graphics.renderinstruction;

import torrotia.com.darkmagic.io.graphics.ColorFilter;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.SpriteAsset;

public class ImageWrapperInstruction implements PositionedRenderInstruction {

    private final PixelPoint position;
    private final InternalRenderInstruction instruction;

    public ImageWrapperInstruction(PixelPoint position, InternalRenderInstruction instruction) {
        this.instruction = instruction;
        // The offset is read once here, so a later withRenderOffset on the wrapped instruction
        // does not move this wrapper.
        this.position = position.add(instruction.getRenderOffset());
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

    public int zLevel() {
        return this.instruction.zLevel();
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
