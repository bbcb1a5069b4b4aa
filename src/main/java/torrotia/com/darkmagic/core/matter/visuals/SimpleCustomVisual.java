/*
 * Shows one fixed render instruction at its cell, with no animation, offset or tick behavior; it
 * stays until something else removes it from the board.
 */
package torrotia.com.darkmagic.core.matter.visuals;

import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.AbstractPointable;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;

import java.util.Collections;
import java.util.List;

public class SimpleCustomVisual extends AbstractPointable implements Visual {

    private final List<InternalRenderInstruction> instructions;

    public SimpleCustomVisual(InternalRenderInstruction instruction) {
        // The list is built once here, and the same one is returned on every render call.
        this.instructions = Collections.singletonList(instruction);
    }

    @Override
    public void everyTick(Board board) {}

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        return instructions;
    }

    @Override
    public PixelPoint getRenderOffset() {
        return PixelPoint.zero();
    }
}
