/*
 * Shows an interactor sinking into the ground and fading out. setup places it at pos shifted by
 * (0, 1), with the sprite drawn 64 pixels up, so it first slides into that cell. It then turns
 * dark and creeps downward until the ticker's callback clears it from its basket.
 */
package torrotia.com.darkmagic.core.matter.visuals;

import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.AbstractPointable;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.util.Ticker;
import torrotia.com.darkmagic.io.graphics.ColorFilter;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;

import java.util.List;

public class MeltingInteractor extends AbstractPointable implements Visual {

    public static void setup(Board board, Point2 pos, List<InternalRenderInstruction> instructions) {
        MeltingInteractor melting = new MeltingInteractor(instructions);
        board.setVisual(melting, pos.add(0, 1));
    }

    private final Ticker ticker = new Ticker(64);
    private final List<InternalRenderInstruction> renderInstructions;
    /**
     * Eight increments of 8 in the else branch of everyTick bring this from -64 back to 0.
     */
    private int yOffset = -8 * 8;

    public MeltingInteractor(List<InternalRenderInstruction> renderInstructions) {
        this.renderInstructions = renderInstructions;
    }

    @Override
    public void everyTick(Board board) {
        ticker.next(() -> board.clear(getPosition(), Basket::clearVisual));

        // Up to 8 ticks it slides 8 pixels per tick. After that it fades and creeps down.
        if (ticker.getTicks() > 8) {
            // Only the second and third filter values follow darkness, and the first stays 1.0, so
            // the sprite shifts toward one tint. At 10 ticks darkness is about 0.29.
            float darkness = 1.0f - ticker.getTicks() / 14.0f;
            // Inside this branch ticks are always above 8. So the level is 1 for 9 to 14 ticks and
            // 2 after.
            int brightness = ticker.getTicks() > 4 ? ticker.getTicks() > 14 ? 2 : 1 : 0;
            renderInstructions.forEach(i -> i.setColorFilter(
                    new ColorFilter(1.0f, darkness, darkness, 1.0f, brightness)
            ));
            // This adds 1 pixel on odd tick counts and 0 on even ones, so the sprite creeps down
            // about one pixel every two ticks.
            yOffset += ticker.getTicks() % 2;
        } else {
            yOffset += 8;
        }
        // The z level is reset every tick, so the sprite always draws at the ground level,
        // whatever level the instructions had.
        renderInstructions.forEach(i -> i.setZLevel(CommonGraphicalZLevels.GROUND1_Z.z));
    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        return renderInstructions;
    }

    @Override
    public PixelPoint getRenderOffset() {
        return PixelPoint.of(0, yOffset);
    }
}
