/*
 * Runs a teleport for a controllable agent as a timed sequence over a 14-tick ticker. The first
 * tick switches the agent to a facing-specific animation, and every later tick advances it. At
 * tick 7 the Kraft cost is paid, a TeleportingOrb is dropped on the board, and the agent is taken
 * off the board. When the ticker completes, any event at the remembered position fires and the
 * caller's endAction runs.
 */
package torrotia.com.darkmagic.core.matter.agent.action;

import torrotia.com.avivutil.Require;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.com.darkmagic.core.matter.projectile.TeleportingOrb;
import torrotia.com.darkmagic.core.util.Ticker;
import torrotia.com.darkmagic.io.graphics.renderinstruction.AnimationSequence;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CardinalDirectionAnimSet;

import java.util.function.Consumer;

public class TeleportAction implements Action {

    private final ControllableAgent player;
    private final AnimationSequence animationSequence;
    private final Consumer<Board> endAction;

    private final Ticker ticker = new Ticker(14);

    private final int cost;

    public TeleportAction(ControllableAgent player, int cost, CardinalDirectionAnimSet animSet, Consumer<Board> endAction) {
        this.player = player;
        this.endAction = endAction;
        // The animation is fixed at construction from the facing at that moment, so turning
        // afterwards does not change it.
        this.animationSequence = animSet.get(player.getCurrentDirection());
        this.cost = cost;
    }

    @Override
    public Status doStep(Board board) {
        // The action only makes sense while the agent is on the board; the removal at tick 7
        // happens later in the sequence.
        Require.isTrue(player.isInBoard());
        Status retVal = Status.ONGOING;

        if (ticker.getTicks() == 0){
            player.setMainRenderInstruction(animationSequence);
        } else {
            animationSequence.increment();
        }

        // At the midpoint the agent must afford the cost. For example, with Kraft level 3 and cost
        // 5 it aborts and nothing is deducted or placed.
        if (ticker.getTicks() == 7){
            if (player.getKraft().getLevel() < cost){
                return Status.ABORTED;
            }
            player.getKraft().decrease(cost);
            board.setProjectile(new TeleportingOrb(player), player.getPosition());

            var pos = player.getPosition();
            board.clearAgent(player);
            player.setPosition(pos); // Keep the position after removing the agent from the board.
        }

        if (ticker.next(() -> {
            board.get(player.getPosition(), Basket::getEvent)
                    .ifPresent(ev -> ev.trigger(player));
            endAction.accept(board);
        })){
            retVal = Status.FINISHED;
        }

        return retVal;
    }

    @Override
    public void killCleanup(Board board) {

    }
}
