/*
 * Plays a cast animation toward the projectile's direction and, on the release tick, spends kraft
 * to place the projectile. Facing and main sprite are reapplied on each step, and the standing
 * animation is restored when the timer completes.
 */
package torrotia.com.darkmagic.core.matter.agent.action;

import torrotia.com.avivutil.Require;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.projectile.Projectile;
import torrotia.com.darkmagic.core.util.Ticker;
import torrotia.com.darkmagic.io.graphics.renderinstruction.AnimationSequence;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CardinalDirectionAnimSet;

public class LaunchProjectileAction implements Action {
    private final Agent agent;
    private final Projectile projectile;
    private final AnimationSequence animationSequence;
    private final int cost;
    private final Ticker ticker;
    private final int releaseTime;

    public LaunchProjectileAction(final Agent agent, final Projectile projectile, final int cost,
                                  final CardinalDirectionAnimSet animSet, final int totalTime, final int releaseTime) {
        this.agent = agent;
        this.projectile = projectile;
        this.animationSequence = animSet.get(projectile.getDirection());
        this.cost = cost;
        this.ticker = new Ticker(totalTime);
        this.releaseTime = releaseTime;
        // Keeps the release tick within the timer's range.
        Require.isTrue(totalTime >= releaseTime);
    }

    @Override
    public Action.Status doStep(final Board board) {
        Require.isTrue(agent.isInBoard());
        agent.setCurrentDirection(projectile.getDirection());
        agent.setMainRenderInstruction(animationSequence);
        // The frame advances only from the second step on, so tick 0 shows the first frame.
        if (ticker.getTicks() != 0) {
            animationSequence.increment();
        }

        if (ticker.getTicks() == releaseTime) {
            // Aborts if kraft is short. With the default Quantity.none at level 0, any positive
            // cost aborts, and a zero cost launches without spending anything.
            if (agent.getKraft().getLevel() < cost) {
                return Action.Status.ABORTED;
            }
            // The projectile starts on the agent's own square, not the facing one.
            board.setProjectile(projectile, agent.getPosition());
            agent.getKraft().decrease(cost);
        }

        return ticker.next(agent::setStandingAnimation) ? Status.FINISHED : Action.Status.ONGOING;
    }

    @Override
    public void killCleanup(final Board board) {
    }
}
