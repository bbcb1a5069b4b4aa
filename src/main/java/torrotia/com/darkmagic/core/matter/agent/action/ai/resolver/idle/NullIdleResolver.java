/*
 * Idle behaviour that turns the agent instead of moving it. A Ticker decides when to act, and on
 * those calls a random move is converted into a turn action.
 */
package torrotia.com.darkmagic.core.matter.agent.action.ai.resolver.idle;

import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.matter.agent.action.Action;
import torrotia.com.darkmagic.core.matter.agent.action.ai.resolver.ActionResolver;
import torrotia.com.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.com.darkmagic.core.util.Ticker;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class NullIdleResolver implements ActionResolver {
    /**
     * Built with 4 and owned by this instance. It decides on each call whether the turn supplier
     * is used.
     */
    private final Ticker waitingTicker = new Ticker(4);

    public NullIdleResolver() {
    }

    public NullIdleResolver(final ObjectNode json) {
    }

    @Override
    public Optional<Action> resolve(Board board, ControllableAgent agent, Action.Status previousActionStatus) {
        return waitingTicker.next(() -> {
        }, () -> getRandomTurnAction(board, agent));
    }

    private Action getRandomTurnAction(Board board, ControllableAgent agent) {
        // A move action is created only so that toTurnAction can derive a turn in the same random
        // direction.
        return agent.createMoveAction(CardinalDirection.randomDirection()).toTurnAction();
    }
}
