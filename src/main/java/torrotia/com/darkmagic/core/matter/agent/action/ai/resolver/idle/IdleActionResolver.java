/*
 * Idle behaviour that moves the agent one step in a random cardinal direction, on a schedule kept
 * by a Ticker. Each instance owns its own Ticker, so agents that share one resolver also share its
 * timing.
 */
package torrotia.com.darkmagic.core.matter.agent.action.ai.resolver.idle;

import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.matter.agent.action.Action;
import torrotia.com.darkmagic.core.matter.agent.action.MoveAction;
import torrotia.com.darkmagic.core.matter.agent.action.ai.resolver.ActionResolver;
import torrotia.com.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.com.darkmagic.core.util.Ticker;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class IdleActionResolver implements ActionResolver {
    /**
     * Built with 4. Its next method decides whether the no-op callback runs or the move supplier
     * is used, and therefore whether resolve returns an action.
     */
    private final Ticker waitingTicker = new Ticker(4);

    public IdleActionResolver() {
    }

    /**
     * The JSON contents are ignored.
     */
    public IdleActionResolver(final ObjectNode json) {
    }

    @Override
    public Optional<Action> resolve(Board board, ControllableAgent agent, Action.Status previousActionStatus) {
        return waitingTicker.next(() -> {
        }, () -> getRandomMoveAction(board, agent));
    }

    private MoveAction getRandomMoveAction(Board board, ControllableAgent agent) {
        return agent.createMoveAction(CardinalDirection.randomDirection());
    }
}
