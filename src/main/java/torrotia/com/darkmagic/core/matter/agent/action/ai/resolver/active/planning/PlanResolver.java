/*
 * Defines the contract for producing an attack plan for a controllable agent against a target. It
 * also provides a factory that creates an implementation by reflection from JSON.
 */
package torrotia.com.darkmagic.core.matter.agent.action.ai.resolver.active.planning;

import torrotia.com.avivutil.ReflectBuilder;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.maploader.MapItemFactory;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.agent.action.plan.Plan;
import torrotia.com.darkmagic.core.matter.agent.control.ControllableAgent;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public interface PlanResolver {
    Optional<Plan> getAttackPlan(Board board, ControllableAgent agent, Agent target);

    /**
     * The class name comes from MapItemFactory.getClassName. The builder then looks for a
     * constructor that takes one ObjectNode and passes it the whole node, so an implementation
     * needs such a constructor to be loadable here.
     */
    public static PlanResolver fromJson(JsonNode resolverJson) {
        return new ReflectBuilder<PlanResolver>(MapItemFactory.getClassName(resolverJson))
                .withConstructorParamClasses(ObjectNode.class)
                .withConstructorParams(resolverJson)
                .get();
    }

}
