/*
 * Pairs a positioned render instruction with a global filter and an optional offset. draw looks up
 * the asset's sprite quad, combines the instruction's filter with the global one, and draws the
 * chosen sprite cell at half the stored position.
 */
package torrotia.com.darkmagic.io.graphics;

import torrotia.com.darkmagic.io.graphics.renderinstruction.PositionedRenderInstruction;
import torrotia.com.darkmagic.io.graphics.sprites.OpenGLSpriteManager;
import torrotia.com.darkmagic.io.graphics.sprites.OpenGLSpriteQuad;

public class SquareQuad {

    private final PositionedRenderInstruction instruction;
    private final PixelPoint position;
    private final ColorFilter globalFilter;

    public SquareQuad(PositionedRenderInstruction imageInstruction, ColorFilter globalFilter, PixelPoint offset) {
        this.instruction = imageInstruction;
        // The offset is added once here, so later changes to it do not move the quad.
        this.position = instruction.getPosition().add(offset);
        this.globalFilter = globalFilter;
    }

    public SquareQuad(PositionedRenderInstruction imageInstruction, ColorFilter globalFilter) {
        this.instruction = imageInstruction;
        this.position = instruction.getPosition();
        this.globalFilter = globalFilter;
    }

    public void draw(OpenGLSpriteManager manager) {
        OpenGLSpriteQuad imageQuad = manager.get(instruction.getAsset());
        imageQuad.setColorFilter(ColorFilter.merge(instruction.getColorFilter(), globalFilter));
        // Integer halving rounds toward zero, e.g. 7 becomes 3 and -7 becomes -3, so odd
        // coordinates lose half a pixel.
        imageQuad.draw(position.getX() / 2,
                       position.getY() / 2,
                       instruction.getSpriteColumn(),
                       instruction.getSpriteRow());
    }
}
