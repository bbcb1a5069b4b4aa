/*
 * A stationary non-player character loaded from map JSON that draws a shadow and a looping frame
 * animation, and advances that animation once per tick in everyTick. Interaction forwards the
 * acting agent to the interact event held by the superclass. Damage, movement and flight are all
 * refused, and afterBoardInit gives that event the board and this character's position.
 */
package torrotia.com.darkmagic.core.matter.agent.npc;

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
import java.util.Optional;

public class Farmer extends AbstractAgent implements Agent {

    /**
     * One animation instance is shared by the render list, setStandingAnimation and everyTick, so
     * advancing it here changes what is drawn.
     */
    private final AnimationSequence sequence;

    public Farmer(ObjectNode json, EventFactory eventFactory, String id) {
        super(json, eventFactory, id, Quantity.none);
        List<FrameAnimationSequence.Frame> frames = List.of(
                FrameAnimationSequence.Frame.of(8, 100),
                FrameAnimationSequence.Frame.of(11, 24),
                FrameAnimationSequence.Frame.of(8, 100),
                FrameAnimationSequence.Frame.of(9, 100),
                FrameAnimationSequence.Frame.of(8, 50),
                FrameAnimationSequence.Frame.of(11, 24)
        );
        // Frames come from the shared static NPC sheet at interactor depth, shifted by a render
        // offset of (2, 0).
        sequence = new FrameAnimationSequence(StaticSpriteAsset.static_npcs.config, CommonGraphicalZLevels.INTERACTOR_Z.z, frames)
                .withRenderOffset(PixelPoint.of(2, 0));

        // The shadow is added to the instruction list ahead of the sprite, at offset (0, 22) and
        // the same depth level.
        instructions.add(Matter.getShadowInstruction(0, PixelPoint.of(0, 22), CommonGraphicalZLevels.INTERACTOR_Z.z));
        instructions.add(sequence);
    }

    /**
     * Always reports the interaction as handled once the event has fired.
     */
    @Override
    public boolean interact(Board board, Agent agent) {
        interactEvent.trigger(agent);
        return true;
    }

    /**
     * Damage of any amount is ignored, so this character can't die.
     */
    @Override
    public Interactor.DamageResult receiveDamage(CardinalDirection direction, Board board, int damage) {
        return Interactor.DamageResult.SURVIVE;
    }

    @Override
    protected boolean shouldPersistDestroyed() {
        return false;
    }

    @Override
    public void setStandingAnimation() {
        setMainRenderInstruction(sequence);
    }

    @Override
    public boolean canMoveTo(Board board, Point2 dest, CardinalDirection direction) {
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
    public void everyTick(Board board) {
        sequence.increment();
    }

    /**
     * Skipped when no interact event was configured.
     */
    @Override
    public void afterBoardInit(Board board) {
        Optional.ofNullable(interactEvent).ifPresent(e -> e.afterBoardInit(board, getPosition()));
    }
}
