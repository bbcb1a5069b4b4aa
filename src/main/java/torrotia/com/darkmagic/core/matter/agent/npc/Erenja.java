/*
 * A stationary NPC that loops an idle animation, cannot be harmed or moved, and runs its interact
 * event with the instigator when interacted with. On its first board setup it may shift its
 * starting tile at random. A roll of 0 to 4 moves it two tiles west for 0, two tiles east for 2 or
 * one tile north for 3, and leaves it in place for 1 or 4.
 */
package torrotia.com.darkmagic.core.matter.agent.npc;

import torrotia.com.avivutil.RandomUtil;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.matter.Matter;
import torrotia.com.darkmagic.core.matter.Quantity;
import torrotia.com.darkmagic.core.matter.agent.AbstractAgent;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.AnimationSequence;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.com.darkmagic.io.graphics.renderinstruction.FrameAnimationSequence;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

public class Erenja extends AbstractAgent implements Agent {

    private final AnimationSequence sequence;
    /**
     * Keeps the random shift from happening again if afterBoardInit is called more than once.
     */
    private boolean didReposition = false;

    public Erenja(final ObjectNode json, final EventFactory eventFactory, final String id) {
        // Passes Quantity.none to the parent.
        super(json, eventFactory, id, Quantity.none);
        final List<FrameAnimationSequence.Frame> frames = List.of(
                FrameAnimationSequence.Frame.of(0, 48),
                FrameAnimationSequence.Frame.of(1, 72),
                FrameAnimationSequence.Frame.of(2, 48),
                FrameAnimationSequence.Frame.of(0, 48),
                FrameAnimationSequence.Frame.of(3, 24));
        this.sequence = new FrameAnimationSequence(StaticSpriteAsset.static_npcs.config, CommonGraphicalZLevels.INTERACTOR_Z.z, frames);
        this.instructions.add(Matter.getShadowInstruction(0, PixelPoint.of(0, 22), CommonGraphicalZLevels.INTERACTOR_Z.z));
        this.instructions.add(sequence);
    }

    @Override
    public boolean interact(final Board board, final Agent instigator) {
        // The event is rebound to the current position before each trigger, so it follows any
        // random shift; interactEvent must not be null here.
        this.interactEvent.afterBoardInit(board, this.getPosition());
        this.interactEvent.trigger(instigator);
        return true;
    }

    @Override
    public Interactor.DamageResult receiveDamage(final CardinalDirection direction, final Board board, final int damage) {
        // All damage is ignored.
        return Interactor.DamageResult.SURVIVE;
    }

    @Override
    protected boolean shouldPersistDestroyed() {
        return false;
    }

    @Override
    public void setStandingAnimation() {
        this.setMainRenderInstruction(this.sequence);
    }

    @Override
    public boolean canMoveTo(final Board board, final Point2 dest, final CardinalDirection direction) {
        return false;
    }

    @Override
    public boolean isFlying() {
        return false;
    }

    @Override
    public boolean underPlayerControl() {
        return false;
    }

    @Override
    public void everyTick(final Board board) {
        // Advances the idle animation one step each tick.
        this.sequence.increment();
    }

    @Override
    public void afterBoardInit(final Board board) {
        if (this.didReposition) {
            return;
        }
        // The flag is set before any move, so a later call returns early.
        this.didReposition = true;
        // There are five equally likely rolls: 0, 2 and 3 move the NPC, while 1 and 4 match no
        // case and leave it where it is.
        switch (RandomUtil.get().nextInt(5)) {
            case 0: // W
                board.moveAgent(this, this.getPosition().add(CardinalDirection.W.dir.multiply(2)));
                break;
            case 2: // E
                board.moveAgent(this, this.getPosition().add(CardinalDirection.E.dir.multiply(2)));
                break;
            case 3: // N
                // North moves a single tile, while west and east move two.
                board.moveAgent(this, this.getPosition().add(CardinalDirection.N.dir));
                break;
        }
    }

}
