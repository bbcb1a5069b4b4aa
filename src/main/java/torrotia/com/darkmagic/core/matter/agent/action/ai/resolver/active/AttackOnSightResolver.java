/*
 * Drives an agent's attack behaviour across repeated resolve calls, keeping the active plan and a
 * seen-target flag as state between them. While a plan exists it is consumed step by step. An
 * aborted step drops the plan and inserts a 10-tick wait. When there is no plan, the closest
 * opposing agent is chosen from the board's roster. That agent must pass two distance gates based
 * on Euclidean distance before the PlanResolver is asked for a fresh plan. Empty results let the
 * composite brain fall back to idling.
 */
package torrotia.com.darkmagic.core.matter.agent.action.ai.resolver.active;

import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.agent.Team;
import torrotia.com.darkmagic.core.matter.agent.action.Action;
import torrotia.com.darkmagic.core.matter.agent.action.WaitAction;
import torrotia.com.darkmagic.core.matter.agent.action.ai.resolver.ActionResolver;
import torrotia.com.darkmagic.core.matter.agent.action.ai.resolver.active.planning.PlanResolver;
import torrotia.com.darkmagic.core.matter.agent.action.plan.Plan;
import torrotia.com.darkmagic.core.matter.agent.control.ControllableAgent;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

/**
 * Follows the current attack plan while it yields actions. Otherwise it looks for the closest
 * opposing agent within vision range, or within targetMaxRange once one has been seen, and asks
 * the plan resolver for a new plan.
 */
public class AttackOnSightResolver implements ActionResolver {

    private final PlanResolver planResolver;
    private final int targetMaxRange;
    private final int visionRange;

    /**
     * Gives hysteresis. A target must first come within visionRange, but after that it stays
     * tracked out to targetMaxRange.
     */
    private boolean hasSeenTarget = false;

    /**
     * Null whenever no plan is active; it is cleared when the plan aborts or runs out of actions.
     */
    private Plan currentPlan;

    public AttackOnSightResolver(PlanResolver planResolver) {
        // Defaults: a target range of 10 and a vision range of 5.
        this(planResolver, 10, 5);
    }
    public AttackOnSightResolver(PlanResolver planResolver, int targetMaxRange, int visionRange) {
        this.targetMaxRange = targetMaxRange;
        this.visionRange = visionRange;
        this.planResolver = planResolver;
    }

    /**
     * Reads the nested planResolver and the range settings; any setting missing from the JSON
     * falls back to the same 10 and 5 defaults.
     */
    public AttackOnSightResolver(ObjectNode json) {
        this.planResolver = PlanResolver.fromJson(json.get("planResolver"));
        this.targetMaxRange = Optional.ofNullable(json.get("targeMaxRange")).map(JsonNode::asInt).orElse(10);
        this.visionRange = Optional.ofNullable(json.get("visionRange")).map(JsonNode::asInt).orElse(5);
    }

    @Override
    public Optional<Action> resolve(Board board, ControllableAgent agent, Action.Status previousActionStatus) {
        if (currentPlan != null) {
            // An aborted step means the plan no longer fits the board, so it is discarded and the
            // agent pauses 10 ticks before replanning.
            if (previousActionStatus == Action.Status.ABORTED){
                currentPlan = null;
                return Optional.of(new WaitAction(10));
            }
            var planAction = currentPlan.next(board);
            if (planAction.isPresent()){
                return planAction;
            } else {
                // An exhausted plan falls through to target search within the same call.
                currentPlan = null;
            }
        }

        // Do we see a target?
        Agent closestAgent = board.getRooster().getClosestWithinRange(Team.getOpposite(agent.getTeam()), agent.getPosition(), targetMaxRange)
                .orElse(null);
        // With no opponent in range, the seen flag resets, so the next target must come within
        // vision range again.
        if (closestAgent == null){
            hasSeenTarget = false;
            return Optional.empty();
        }

        int dist = Point2.euclideanDistance(agent.getPosition(), closestAgent.getPosition());
        if (dist >= targetMaxRange){
            hasSeenTarget = false;
            return Optional.empty();
        }

        // With defaults, an unseen opponent at distance 7 is ignored. Once one has been seen at
        // distance 4, it stays targeted until its distance reaches 10.
        if (dist >= visionRange && !hasSeenTarget){
            return Optional.empty();
        }

        hasSeenTarget = true;
        // At this point currentPlan is always null, so if no plan is found the result below is
        // empty.
        planResolver.getAttackPlan(board, agent, closestAgent).ifPresent(plan -> {
            currentPlan = plan;
        });
        // Returns the new plan's first step. If that step is empty the plan is kept, and the next
        // call clears it when next again yields nothing.
        return Optional.ofNullable(currentPlan)
                .flatMap(p -> p.next(board));
    }
}
