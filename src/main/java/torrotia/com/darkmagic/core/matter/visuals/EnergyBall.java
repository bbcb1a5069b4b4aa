/*
 * A looping projectile visual: each board tick steps one animation sequence, and the renderer
 * reads that same sequence through a fixed one-element list, drawn with no pixel offset.
 */
package torrotia.com.darkmagic.core.matter.visuals;

import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.AbstractPointable;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.AnimationSequence;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.com.darkmagic.io.graphics.renderinstruction.SequentialAnimationSequence;

import java.util.Collections;
import java.util.List;

public class EnergyBall extends AbstractPointable implements Visual {

    private final AnimationSequence sequence = new SequentialAnimationSequence(
        StaticSpriteAsset.projectiles.config, CommonGraphicalZLevels.INTERACTOR_Z.z,
        2, 0, 4
    );
    /**
     * This list wraps the very sequence object that everyTick advances, so it always shows the
     * current frame without being rebuilt.
     */
    List<InternalRenderInstruction> instructions = Collections.singletonList(sequence);

    @Override
    public void everyTick(Board board) {
        sequence.increment();
    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        return instructions;
    }

    @Override
    public PixelPoint getRenderOffset() {
        return PixelPoint.zero();
    }
}
