/*
 * Swings an agent toward a direction. Each step shows the attack animation with the sprite nudged
 * 20 pixels that way, and damage is dealt on tick 5. The strike hits the agent and simple
 * interactor on the square in front, plus any simple interactor on the agent's own square. When
 * the timer completes, the offset is cleared and the standing animation restored.
 */
package torrotia.com.darkmagic.core.matter.agent.action;

import torrotia.com.avivutil.Require;
import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.core.util.Ticker;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.renderinstruction.AnimationSequence;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CardinalDirectionAnimSet;
import torrotia.com.darkmagic.io.sound.StaticSoundAsset;

import java.util.Optional;
import java.util.function.Consumer;

public class MeleeAttack implements Action {
    private final Agent agent;
    private final CardinalDirection direction;
    private final AnimationSequence anim;
    private final Ticker attackTicker;
    private final int damage;

    public MeleeAttack(final Agent agent, final CardinalDirection direction, final CardinalDirectionAnimSet anims, final int damage) {
        // The default speed of 8 is the timer limit, so the strike on tick 5 lands before the
        // swing ends.
        this(agent, direction, anims, damage, 8);
    }

    public MeleeAttack(final Agent agent, final CardinalDirection direction, final CardinalDirectionAnimSet anims, final int damage, final int speed) {
        this.agent = agent;
        // A null direction means attacking the way the agent already faces.
        this.direction = direction == null ? agent.getCurrentDirection() : direction;
        this.damage = damage;
        anim = anims.get(this.direction);
        attackTicker = new Ticker(speed);
    }

    @Override
    public Action.Status doStep(final Board board) {
        Require.isTrue(agent.isInBoard());
        agent.setMainRenderInstruction(anim);
        anim.increment();
        agent.setPixelOffset(PixelPoint.of(direction.dir.multiply(20)));

        if (attackTicker.getTicks() == 5) {
            Consumer<Interactor> dealDamage = target -> {
                agent.setCurrentDirection(direction);
                target.receiveDamage(direction, board, damage);};
            Optional<Basket> basket = board.getBoardData().get(agent.getPosition().add(direction.dir));
            // The hit sound plays when something occupies the square in front, or when its terrain
            // cannot be occupied by an agent, so striking blocked terrain still sounds.
            basket.filter(b -> b.getAgent().isPresent() || b.getSimpleInteractor().isPresent() || !b.getTerrain()
                    .canBeOccupiedByAgent()).ifPresent(b -> playHit());
            basket.flatMap(Basket::getAgent).ifPresent(dealDamage);
            basket.flatMap(Basket::getSimpleInteractor).ifPresent(dealDamage);

            // A target under the agent is hit as well and plays its own hit sound, so two sounds
            // can play in one step.
            board.get(agent.getPosition(), Basket::getSimpleInteractor).ifPresent(i -> {
                playHit();
                dealDamage.accept(i);
            });
        }

        return attackTicker.next(() -> {
            agent.setPixelOffset(PixelPoint.zero());
            agent.setCurrentDirection(direction);
            agent.setStandingAnimation();
        }) ? Action.Status.FINISHED : Action.Status.ONGOING;
    }

    @Override
    public void killCleanup(final Board board) {
        // Only the offset needs undoing; damage already dealt stays.
        agent.setPixelOffset(PixelPoint.zero());
    }

    private void playHit() {
        Globals.soundInstructionService.play(StaticSoundAsset.hit.config);
    }
}
