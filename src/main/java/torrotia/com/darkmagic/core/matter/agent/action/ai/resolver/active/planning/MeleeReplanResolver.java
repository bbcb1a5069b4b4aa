/*
 * Offers a melee attack plan wrapped in a Replan, whose supplier builds a new MeleeAttackPlan each
 * time it is invoked. The avoidLineOfFire flag chooses between the Manhattan avoid-fire heuristic
 * and the line-of-fire heuristic for every plan built. Feasibility is checked once on the Replan
 * before it is returned.
 */
package torrotia.com.darkmagic.core.matter.agent.action.ai.resolver.active.planning;

import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.agent.action.ActionType;
import torrotia.com.darkmagic.core.matter.agent.action.ai.Heuristics;
import torrotia.com.darkmagic.core.matter.agent.action.plan.MeleeAttackPlan;
import torrotia.com.darkmagic.core.matter.agent.action.plan.Plan;
import torrotia.com.darkmagic.core.matter.agent.action.plan.Replan;
import torrotia.com.darkmagic.core.matter.agent.control.ControllableAgent;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class MeleeReplanResolver implements PlanResolver {

    /**
     * Read inside the supplier, so it applies to every MeleeAttackPlan the Replan creates, not
     * only the first one.
     */
    private final boolean avoidLineOfFire;
    private final ActionType.Attack attack;

    public MeleeReplanResolver(final boolean avoidLineOfFire, final ActionType.Attack attack) {
        this.avoidLineOfFire = avoidLineOfFire;
        this.attack = attack;
    }

    public MeleeReplanResolver(ObjectNode json) {
        // A missing "avoidLineOfFire" key defaults to false. Whatever the JSON holds, the attack
        // stays fixed at A1.
        this.avoidLineOfFire = Optional.ofNullable(json.get("avoidLineOfFire"))
                .map(JsonNode::asBoolean)
                .orElse(false);
        this.attack = ActionType.Attack.A1;
    }

    @Override
    public Optional<Plan> getAttackPlan(Board board, ControllableAgent agent, Agent target) {


        // The filter calls planningAndFeasibility on the Replan straight away, so an infeasible
        // result gives an empty Optional. An attack the agent cannot create makes orElseThrow
        // throw when the plan requests it.
        return Optional.<Plan>of(new Replan(() ->
                        new MeleeAttackPlan(agent, target, avoidLineOfFire
                                ? Heuristics::manhattanAvoidFireHeuristic
                                : Heuristics::manhattanLineOfFireHeuristic,
                                agent::createMoveAction,
                                dir -> agent.createAttackAction(attack, dir).orElseThrow()))
                )
                .filter(p -> p.planningAndFeasibility(board));

    }
}
