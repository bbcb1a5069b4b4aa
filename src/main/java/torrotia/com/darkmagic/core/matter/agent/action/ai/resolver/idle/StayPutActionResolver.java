/*
 * Keeps an agent at its initial position. While the agent stands there, every call returns a
 * random turn. Once it has been moved away, a MovePlan leads it back, with a 20-tick wait after
 * the route ends or a step is aborted.
 */
package torrotia.com.darkmagic.core.matter.agent.action.ai.resolver.idle;

import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.matter.agent.action.Action;
import torrotia.com.darkmagic.core.matter.agent.action.WaitAction;
import torrotia.com.darkmagic.core.matter.agent.action.ai.resolver.ActionResolver;
import torrotia.com.darkmagic.core.matter.agent.action.plan.MovePlan;
import torrotia.com.darkmagic.core.matter.agent.action.plan.Plan;
import torrotia.com.darkmagic.core.matter.agent.control.ControllableAgent;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class StayPutActionResolver implements ActionResolver {

    private Plan currentPlan;

    public StayPutActionResolver(ObjectNode json) {
    }

    @Override
    public Optional<Action> resolve(Board board, ControllableAgent agent, Action.Status previousActionStatus) {

        // currentPlan is only non-null while the agent is away from home and following a route
        // back.
        if (currentPlan != null) {

            // An aborted step drops the route and waits 20. The next call plans again from the
            // agent's new position.
            if (previousActionStatus == Action.Status.ABORTED) {
                currentPlan = null;
                return Optional.of(new WaitAction(20));
            }

            Optional<Action> planAction = currentPlan.next(board);
            if (planAction.isPresent()) {
                return planAction;
            }
            currentPlan = null;
            return Optional.of(new WaitAction(20));
        }

        // There is no ticker here, so an agent at home turns on every call.
        if (agent.getInitialPosition().equals(agent.getPosition())) {
            return Optional.of(agent.createMoveAction(CardinalDirection.randomDirection()).toTurnAction());
        }

        // If no feasible route home is found, the call returns empty.
        currentPlan = new MovePlan(agent, agent.getInitialPosition(), agent::createMoveAction);
        if (currentPlan.planningAndFeasibility(board)) {
            return currentPlan.next(board);
        }
        return Optional.empty();
    }
}
