/*
 * Walks an agent back and forth between two points, one MovePlan per leg, with a 20-tick wait
 * after each leg ends or is aborted. The endpoints come either from explicit points or from JSON.
 * JSON gives either p1 and p2, or a direction and length measured from the agent's initial
 * position. Each resolve call first runs a one-time init, then either advances the current plan or
 * starts the next leg.
 */
package torrotia.com.darkmagic.core.matter.agent.action.ai.resolver.idle;

import torrotia.com.avivutil.Require;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.agent.action.Action;
import torrotia.com.darkmagic.core.matter.agent.action.WaitAction;
import torrotia.com.darkmagic.core.matter.agent.action.ai.resolver.ActionResolver;
import torrotia.com.darkmagic.core.matter.agent.action.plan.MovePlan;
import torrotia.com.darkmagic.core.matter.agent.action.plan.Plan;
import torrotia.com.darkmagic.core.matter.agent.control.ControllableAgent;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class PatrolActionResolver implements ActionResolver {

    /**
     * Straight-line endpoints need the agent's initial position, which is only known at the first
     * resolve call, so setup waits until then.
     */
    private boolean initialized = false;
    private Point2 p1;
    private Point2 p2;
    private Plan currentPlan;
    private Point2 currentTo;
    private int straightLength;
    private CardinalDirection straightDirection;

    public PatrolActionResolver(final Point2 p1, final Point2 p2) {
        this.p1 = p1;
        this.p2 = p2;
        // Invariant: currentTo always refers to the very object stored in p1 or p2. The reference
        // comparison in resolve depends on this.
        this.currentTo = p1;
    }

    public PatrolActionResolver(final ObjectNode json) {
        this.p1 = Optional.ofNullable((ObjectNode) json.get("p1"))
                .map(Point2::new)
                .orElse(null);
        this.p2 = Optional.ofNullable((ObjectNode) json.get("p2"))
                .map(Point2::new)
                .orElse(null);
        this.straightLength = Optional.ofNullable(json.get("straightLength"))
                .map(JsonNode::asInt)
                .orElse(0);
        this.straightDirection = Optional.ofNullable(json.get("straightDirection"))
                .map(JsonNode::asText)
                .map(CardinalDirection::valueOf)
                .orElse(null);
    }

    @Override
    public Optional<Action> resolve(Board board, ControllableAgent agent, Action.Status previousActionStatus) {
        init(agent);
        if (currentPlan != null) {
            // An aborted step drops the plan and waits 20. The next call builds a new plan toward
            // the same currentTo.
            if (previousActionStatus == Action.Status.ABORTED) {
                currentPlan = null;
                return Optional.of(new WaitAction(20));
            }
            Optional<Action> planAction = currentPlan.next(board);
            if (planAction.isPresent()) {
                return planAction;
            }
            // The plan has no more steps, so the leg is over. The agent waits 20 before the next
            // call picks a target.
            currentPlan = null;
            return Optional.of(new WaitAction(20));
        }

        // The target only switches when the agent stands exactly on it. For example, on the pair
        // (0,0) and (4,0), reaching (0,0) switches currentTo to (4,0).
        if (currentTo.equals(agent.getPosition())) {
            currentTo = currentTo == p1
                    ? p2
                    : p1;
        }

        // If planning finds no feasible route, resolve returns empty.
        currentPlan = new MovePlan(agent, currentTo, agent::createMoveAction);
        if (currentPlan.planningAndFeasibility(board)) {
            return currentPlan.next(board);
        }

        return Optional.empty();
    }

    private void init(ControllableAgent agent) {
        if (initialized) {
            return;
        }
        this.initialized = true;
        if (p1 != null) {
            // If JSON gives p1 without p2, this check fails on the first resolve call.
            Require.notNull(p2);
            this.currentTo = p1;
            return;
        }
        // The straight-line form needs a direction and a positive length.
        Require.notNull(straightDirection);
        Require.isTrue(straightLength > 0);

        this.p2 = Require.notNull(agent.getInitialPosition());
        // The initial position becomes p2, and p1 lies straightLength steps along the direction.
        // For example, a start of (5,5), a dir of (1,0) and a length of 3 give p1 = (8,5), which
        // is patrolled first.
        this.p1 = straightDirection.dir.multiply(straightLength).add(p2);
        this.currentTo = p1;
    }
}
