/*
 * Brains decide an agent's next action, one call at a time, given the status of the previous
 * action. Two factories build them. standard wires a plan resolver through AttackOnSightResolver
 * into a CompositeBrain. fromJson builds any implementation by reflection from its JSON
 * description.
 */
package torrotia.com.darkmagic.core.matter.agent.action.ai;

import torrotia.com.avivutil.ReflectBuilder;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.maploader.MapItemFactory;
import torrotia.com.darkmagic.core.matter.agent.action.Action;
import torrotia.com.darkmagic.core.matter.agent.action.ai.resolver.active.AttackOnSightResolver;
import torrotia.com.darkmagic.core.matter.agent.action.ai.resolver.active.planning.PlanResolver;
import torrotia.com.darkmagic.core.matter.agent.control.ControllableAgent;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public interface Brain {

    /**
     * The result uses CompositeBrain's defaults: an IdleActionResolver and a 32-tick decision
     * delay.
     */
    static Brain standard(ControllableAgent agent, PlanResolver activeResolver){
        return new CompositeBrain(agent, new AttackOnSightResolver(activeResolver));
    }

    /**
     * A null JSON node gives an empty Optional. Otherwise the class named in the JSON must have a
     * constructor taking (ObjectNode, ControllableAgent), as CompositeBrain does.
     */
    static Optional<Brain> fromJson(JsonNode brainJson, ControllableAgent agent) {
        return Optional.ofNullable(brainJson)
                .map(j -> new ReflectBuilder<>(MapItemFactory.getClassName(j))
                        .withConstructorParamClasses(ObjectNode.class, ControllableAgent.class)
                        .withConstructorParams(j, agent))
                .map(ReflectBuilder::get);
    }

    Optional<Action> nextDecision(Board board, Action.Status previousActionStatus);
}
