/*
 * A stationary non-player character loaded from map JSON that draws a shadow and an eight-step
 * looping frame animation, advanced once per tick in everyTick. Interaction passes the acting
 * agent to the interact event held by the superclass and reports it as handled. Damage, movement
 * and flight are all refused. After the board is built, that event receives the board and this
 * character's position.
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

public class TavernMaster extends AbstractAgent implements Agent {

    /**
     * Shared by the render list, setStandingAnimation and everyTick, so a single increment per
     * tick moves the drawn frame forward.
     */
    private final AnimationSequence sequence;

    public TavernMaster(ObjectNode json, EventFactory eventFactory, String id) {
        super(json, eventFactory, id, Quantity.none);
        List<FrameAnimationSequence.Frame> frames = List.of(
                FrameAnimationSequence.Frame.of(4, 100),
                FrameAnimationSequence.Frame.of(7, 24),
                FrameAnimationSequence.Frame.of(4, 100),
                FrameAnimationSequence.Frame.of(5, 100),
                FrameAnimationSequence.Frame.of(4, 100),
                FrameAnimationSequence.Frame.of(7, 24),
                FrameAnimationSequence.Frame.of(4, 100),
                FrameAnimationSequence.Frame.of(6, 100)
        );
        // Frames come from the static NPC sheet at interactor depth; unlike Farmer, no render
        // offset is applied.
        sequence = new FrameAnimationSequence(StaticSpriteAsset.static_npcs.config, CommonGraphicalZLevels.INTERACTOR_Z.z, frames);

        // The shadow sits at offset (0, 22) and is added before the sprite, at the same depth
        // level.
        instructions.add(Matter.getShadowInstruction(0, PixelPoint.of(0, 22), CommonGraphicalZLevels.INTERACTOR_Z.z));
        instructions.add(sequence);
    }

    @Override
    public boolean interact(Board board, Agent agent) {
        interactEvent.trigger(agent);
        return true;
    }

    /**
     * Ignores damage of any amount, so it never dies.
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

    /**
     * Without this per-tick increment the animation would not advance.
     */
    @Override
    public void everyTick(Board board) {
        sequence.increment();
    }

    /**
     * Does nothing when no interact event was configured.
     */
    @Override
    public void afterBoardInit(Board board) {
        Optional.ofNullable(interactEvent).ifPresent(e -> e.afterBoardInit(board, getPosition()));
    }
}
