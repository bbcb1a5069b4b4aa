/*
 * Offers a ranged attack plan inside a Replan. Its supplier builds a RangedAttackPlan from the
 * stored range and attack and applies the wait time after the plan finishes. Only the range can be
 * set from JSON; the no-argument and JSON constructors fix the attack at A1 and the wait at 24.
 */
package torrotia.com.darkmagic.core.matter.agent.action.ai.resolver.active.planning;

import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.agent.action.ActionType;
import torrotia.com.darkmagic.core.matter.agent.action.plan.Plan;
import torrotia.com.darkmagic.core.matter.agent.action.plan.RangedAttackPlan;
import torrotia.com.darkmagic.core.matter.agent.action.plan.Replan;
import torrotia.com.darkmagic.core.matter.agent.control.ControllableAgent;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class RangedPlanResolver implements PlanResolver {

    private final int range;
    private final ActionType.Attack attack;
    /**
     * Holds the afterWaitTime argument and is passed to withWaitTimeAfterFinish on every plan the
     * supplier builds.
     */
    private final int waitTime;

    public RangedPlanResolver() {
        this.range = 4;
        this.attack = ActionType.Attack.A1;
        this.waitTime = 24;
    }

    public RangedPlanResolver(int range, ActionType.Attack attack, int afterWaitTime) {
        this.range = range;
        this.attack = attack;
        this.waitTime = afterWaitTime;
    }

    public RangedPlanResolver(ObjectNode json) {
        // A missing "range" key gives 4. A present value that is not numeric goes through
        // Jackson's asInt, which returns 0.
        this.range = Optional.ofNullable(json.get("range"))
                .map(JsonNode::asInt)
                .orElse(4);
        this.attack = ActionType.Attack.A1;
        this.waitTime = 24;
    }

    @Override
    public Optional<Plan> getAttackPlan(Board board, ControllableAgent agent, Agent target) {
        // Feasibility planning runs once here on the Replan, and a failure gives an empty
        // Optional. An attack the agent cannot create makes orElseThrow throw when the plan
        // requests it.
        return Optional.<Plan>of(new Replan(() ->
                        new RangedAttackPlan(agent, target,
                                agent::createMoveAction,
                                dir -> agent.createAttackAction(attack, dir).orElseThrow(), range)
                                .withWaitTimeAfterFinish(waitTime))
                )
                .filter(p -> p.planningAndFeasibility(board));
    }
}
