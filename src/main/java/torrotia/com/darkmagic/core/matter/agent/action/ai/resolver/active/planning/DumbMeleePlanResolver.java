/*
 * Offers one melee attack plan against a target. The plan steers with the Manhattan line-of-fire
 * heuristic and builds its moves and attacks through the agent. Planning runs once, inside
 * getAttackPlan, and the plan is returned only if that planning finds it feasible.
 */
package torrotia.com.darkmagic.core.matter.agent.action.ai.resolver.active.planning;

import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.agent.action.ActionType;
import torrotia.com.darkmagic.core.matter.agent.action.ai.Heuristics;
import torrotia.com.darkmagic.core.matter.agent.action.plan.MeleeAttackPlan;
import torrotia.com.darkmagic.core.matter.agent.action.plan.Plan;
import torrotia.com.darkmagic.core.matter.agent.control.ControllableAgent;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class DumbMeleePlanResolver implements PlanResolver {

    private final ActionType.Attack attack;

    public DumbMeleePlanResolver(ActionType.Attack attack) {
        this.attack = attack;
    }

    /**
     * The JSON contents are ignored, and the attack is always A1.
     */
    public DumbMeleePlanResolver(ObjectNode json) {
        this.attack = ActionType.Attack.A1;
    }

    @Override
    public Optional<Plan> getAttackPlan(Board board, ControllableAgent agent, Agent target) {

        // An infeasible plan gives an empty Optional. If the agent cannot create the attack for a
        // requested direction, orElseThrow raises NoSuchElementException at the moment the plan
        // asks for that attack.
        return Optional.<Plan>of(new MeleeAttackPlan(agent, target, Heuristics::manhattanLineOfFireHeuristic,
                agent::createMoveAction,
                dir -> agent.createAttackAction(attack, dir).orElseThrow()))
                .filter(p -> p.planningAndFeasibility(board));

    }
}
