/*
 * Shows matter dropping away at a board cell and then removes itself. setup places it with a z
 * level just above the cell's terrain. Each tick then darkens the given render instructions, pins
 * their z level and grows the downward render offset, while the ticker's callback clears the
 * visual from its basket.
 */
package torrotia.com.darkmagic.core.matter.visuals;

import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.AbstractPointable;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.util.Ticker;
import torrotia.com.darkmagic.io.graphics.ColorFilter;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;

import java.util.List;

public class FallingMatter extends AbstractPointable implements Visual {

    public static void setup(Board board, Point2 pos, List<InternalRenderInstruction> instructions) {
        // The z level is any one of the terrain's render instructions plus one, or -1 when the
        // terrain has none; a cell with no terrain makes orElseThrow fail.
        int zLevel = board.getTerrain(pos).orElseThrow().getRenderInstructions().stream()
                .findAny().map(i -> i.zLevel() + 1).orElse(-1);
        FallingMatter matter = new FallingMatter(instructions, zLevel);
        board.setVisual(matter, pos);
    }

    private final Ticker ticker = new Ticker(9);
    private final List<InternalRenderInstruction> renderInstructions;
    private final int matterNewZLevel;

    public FallingMatter(List<InternalRenderInstruction> renderInstructions, int matterNewZLevel) {
        this.renderInstructions = renderInstructions;
        this.matterNewZLevel = matterNewZLevel;
    }

    @Override
    public void everyTick(Board board) {
        ticker.next(() -> board.clear(getPosition(), Basket::clearVisual));
        // Darkness falls linearly with the tick count: 0 ticks gives 1.0, 3 gives about 0.67 and 9
        // gives 0.
        float darkness = 1.0f - ticker.getTicks() / 9.0f;
        renderInstructions.forEach(i -> {
            i.setColorFilter(new ColorFilter(darkness, darkness, darkness, 1.0f));
            // The z level is set again on every tick, so the instructions always draw at the level
            // chosen in setup.
            i.setZLevel(matterNewZLevel);
        });
    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        return renderInstructions;
    }

    @Override
    public PixelPoint getRenderOffset() {
        // The sprite moves down 8 pixels per tick, so after 3 ticks it is drawn 24 pixels lower.
        return PixelPoint.of(0, ticker.getTicks() * 8);
    }
}
