/*
 * Short-lived projectile used as an explosion effect: it plays its animation and removes itself
 * from its cell once its ticker fires. It has no direction, a logical z level of 0 and no render
 * offset, and its endLife does nothing, so removal happens only inside everyTick. The result of
 * clearing the cell is passed to Require.notNull.
 */
package torrotia.com.darkmagic.core.matter.projectile;

import torrotia.com.avivutil.Require;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.AbstractPointable;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.util.Ticker;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.AnimationSequence;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.com.darkmagic.io.graphics.renderinstruction.SequentialAnimationSequence;

import java.util.Collections;
import java.util.List;

public class ExplodingProjectile extends AbstractPointable implements Projectile {

    private final AnimationSequence sequence;

    public ExplodingProjectile() {
        this.sequence = new SequentialAnimationSequence(
                StaticSpriteAsset.projectiles.config,
                CommonGraphicalZLevels.PROJECTILE_Z.z,
                1,
                4, 6);
    }

    public ExplodingProjectile(AnimationSequence sequence) {
        this.sequence = sequence;
    }

    /**
     * Although declared after the constructors, this field is initialised before either
     * constructor body runs, so both constructors get a fresh ticker with limit 2.
     */
    private Ticker ticker = new Ticker(2);

    @Override
    public void everyTick(Board board) {
        this.sequence.increment();
        this.ticker.next(() -> Require.notNull(board.clear(getPosition(), Basket::clearProjectile)));
    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        // A new single-item list is built on every call, unlike the cached lists the other
        // projectiles return.
        return Collections.singletonList(sequence);
    }

    @Override
    public PixelPoint getRenderOffset() {
        return PixelPoint.of(0, 0);
    }

    @Override
    public int getLogicalZLevel() {
        return 0;
    }

    @Override
    public CardinalDirection getDirection() {
        return null;
    }

    @Override
    public void endLife(Board board) {

    }

    @Override
    public int getRank() {
        return 0;
    }

}
