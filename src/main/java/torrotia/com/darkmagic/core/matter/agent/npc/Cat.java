/*
 * A stationary NPC that loops a frame animation, runs an optional event when interacted with, and
 * can be killed unless it is immortal. Each hit lowers its life, which starts from a Quantity of
 * 1. When life drops below zero the cat is removed from the board, and an optional death event
 * fires. After the board is set up it binds both events to its position. If its spawn condition is
 * false, it then removes itself from every basket that holds an agent with its id.
 */
package torrotia.com.darkmagic.core.matter.agent.npc;

import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.event.InteractorEvent;
import torrotia.com.darkmagic.core.event.bool.BoolExpression;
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

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Optional;

public class Cat extends AbstractAgent implements Agent {

    private final AnimationSequence sequence;
    private final InteractorEvent catDeadEvent;
    private final boolean immortal;
    private final BoolExpression spawnCondition;

    public Cat(final ObjectNode json, final EventFactory eventFactory, final String id) {
        super(json, eventFactory, id, new Quantity(1L));
        // Read from the same JSON; it is only checked in afterBoardInit.
        this.spawnCondition = BoolExpression.fromJsonOrTaut(json);
        // "immortal" is optional and defaults to false.
        this.immortal = Optional.ofNullable(json.get("immortal")).map(JsonNode::asBoolean).orElse(false);
        // Played in list order by FrameAnimationSequence, which everyTick advances one step per
        // tick.
        final List<FrameAnimationSequence.Frame> frames = List.of(
                FrameAnimationSequence.Frame.of(12, 50),
                FrameAnimationSequence.Frame.of(13, 3),
                FrameAnimationSequence.Frame.of(14, 10),
                FrameAnimationSequence.Frame.of(13, 3),
                FrameAnimationSequence.Frame.of(12, 80),
                FrameAnimationSequence.Frame.of(13, 3),
                FrameAnimationSequence.Frame.of(14, 10),
                FrameAnimationSequence.Frame.of(13, 3),
                FrameAnimationSequence.Frame.of(12, 50),
                FrameAnimationSequence.Frame.of(15, 80));
        // The X shift of 2 matches the shadow's X offset below, so the sprite and the shadow stay
        // lined up.
        this.sequence = new FrameAnimationSequence(StaticSpriteAsset.static_npcs.config, CommonGraphicalZLevels.INTERACTOR_Z.z, frames).withRenderOffset(PixelPoint.of(2, 0));
        // Optional. Stays null when "deathEventReference" is absent.
        this.catDeadEvent = Optional.ofNullable(json.get("deathEventReference"))
                .map(JsonNode::asText)
                .map(eventFactory::create)
                .orElse(null);
        // The shadow is added before the animated sprite.
        this.instructions.add(Matter.getShadowInstruction(0, PixelPoint.of(2, 24), CommonGraphicalZLevels.INTERACTOR_Z.z));
        this.instructions.add(sequence);
    }

    @Override
    public boolean interact(final Board board, final Agent instigator) {
        // A missing interact event is tolerated. The event is triggered with a null instigator,
        // and the method returns true either way.
        Optional.ofNullable(this.interactEvent).ifPresent(e -> e.trigger(null));
        return true;
    }

    @Override
    public Interactor.DamageResult receiveDamage(final CardinalDirection direction, final Board board, final int damage) {
        // An immortal cat skips life loss and the damage indicator entirely.
        if (this.immortal) {
            return Interactor.DamageResult.SURVIVE;
        }
        this.life.decrease(damage);
        this.damageIndicator.start();
        // The cat is cleared from the board before the death event fires, and the DEATH result is
        // returned.
        if (this.life.isBelowZero()) {
            board.clearAgent(this);
            Optional.ofNullable(this.catDeadEvent).ifPresent(e -> e.trigger(null));
            return Interactor.DamageResult.DEATH;
        }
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
        // Both events are bound to the position before the spawn check, so they are bound even
        // when the cat is removed right after.
        Optional.ofNullable(this.interactEvent).ifPresent(e -> e.afterBoardInit(board, this.getPosition()));
        Optional.ofNullable(this.catDeadEvent).ifPresent(e -> e.afterBoardInit(board, this.getPosition()));
        // When the condition holds, the cat stays on the board.
        if (this.spawnCondition.get()) {
            return;
        }
        // Scans all baskets and clears each one whose agent has this cat's id, so the cat is
        // removed wherever it sits.
        board.getBoardData().getBaskets()
                .filter(b -> b.getAgent()
                        .filter(a -> a.getId().equals(this.getId()))
                        .isPresent())
                .forEach(Basket::clearAgent);
    }

}
