/*
 * Marks a spot with one static sprite from the projectile sheet, drawn at the projectile z level.
 * Its only behavior is a three-step ticker whose callback clears the visual from its basket.
 */
package torrotia.com.darkmagic.core.matter.visuals;

import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.AbstractPointable;
import torrotia.com.darkmagic.core.util.Ticker;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.com.darkmagic.io.graphics.renderinstruction.SimpleInstruction;

import java.util.Collections;
import java.util.List;

public class TeleportIndicator extends AbstractPointable implements Visual {

    private final Ticker ticker = new Ticker(3);
    private final List<InternalRenderInstruction> instructions = Collections.singletonList(
            new SimpleInstruction(StaticSpriteAsset.projectiles.config,
                    CommonGraphicalZLevels.PROJECTILE_Z.z, PixelPoint.zero(), 21)
    );

    @Override
    public void everyTick(Board board) {
        // Only the tick count decides how long it lasts; the drawn sprite and its offset never
        // change while it is shown.
        ticker.next(() -> board.clear(getPosition(), Basket::clearVisual));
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
