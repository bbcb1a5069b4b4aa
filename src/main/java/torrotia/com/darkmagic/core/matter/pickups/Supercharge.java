/*
 * Pickup that, when collected, raises an agent's kraft level to 24 above its maximum and then
 * leaves the board. While it lies on the board it only advances its animation each tick. pickupBy
 * works in a fixed order: it sets kraft, places the Recharge post-visual on the same cell, clears
 * the pickup from that cell, calls receiveDamage on the agent with zero damage from the south,
 * calls persistDestroyed and plays a sound.
 */
package torrotia.com.darkmagic.core.matter.pickups;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.matter.AbstractIdPointable;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.AnimationSequence;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.com.darkmagic.io.graphics.renderinstruction.FrameAnimationSequence;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.com.darkmagic.io.sound.StaticSoundAsset;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Supercharge extends AbstractIdPointable implements Pickup {

    /**
     * Frame 31 is listed twice, so the sequence runs 30, 31, 32 and then back through 31 before
     * repeating the list.
     */
    private final AnimationSequence anim = new FrameAnimationSequence(StaticSpriteAsset.pickups.config,
            CommonGraphicalZLevels.PICKUP_Z.z,
            List.of(
                    FrameAnimationSequence.Frame.of(30, 10),
                    FrameAnimationSequence.Frame.of(31, 10),
                    FrameAnimationSequence.Frame.of(32, 10),
                    FrameAnimationSequence.Frame.of(31, 10)
            )
    ).withRenderOffset(PixelPoint.of(16, 8));

    /**
     * Built once and returned on every render call, so the renderer always gets the same instance
     * whose frame everyTick advances.
     */
    private final List<InternalRenderInstruction> render = Collections.singletonList(anim);

    public Supercharge(ObjectNode root, EventFactory eventFactory, String id) {
        super(root, id);
    }

    @Override
    public void everyTick(Board board) {
        anim.increment();
    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        return render;
    }

    @Override
    public PixelPoint getRenderOffset() {
        return PixelPoint.zero();
    }

    @Override
    public void pickupBy(Agent agent, Board board) {
        long max = agent.getKraft().getMax();
        // The new level is computed from the maximum, not added to the current level, so it is max
        // + 24 whatever the agent held before; for example, a max of 100 gives 124.
        agent.getKraft().setLevel(max + 24L);
        board.setVisual(new Recharge.PostVisual(UUID.randomUUID().toString()), getPosition());
        board.clear(getPosition(), Basket::clearPickup);
        agent.receiveDamage(CardinalDirection.S, board, 0);
        persistDestroyed();
        Globals.soundInstructionService.play(StaticSoundAsset.upgrade4.config);
    }
}
