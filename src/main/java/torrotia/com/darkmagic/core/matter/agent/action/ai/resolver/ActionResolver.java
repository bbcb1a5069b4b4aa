/*
 * Defines the contract for resolvers that pick an agent's next action. It also provides a
 * reflective factory that builds a resolver from its JSON description.
 */
package torrotia.com.darkmagic.core.matter.agent.action.ai.resolver;

import torrotia.com.avivutil.ReflectBuilder;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.maploader.MapItemFactory;
import torrotia.com.darkmagic.core.matter.agent.action.Action;
import torrotia.com.darkmagic.core.matter.agent.control.ControllableAgent;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public interface ActionResolver {
    Optional<Action> resolve(Board board, ControllableAgent controllableAgent, Action.Status previousActionStatus);

    /**
     * The class is named by MapItemFactory.getClassName, and it must declare a constructor taking
     * a single ObjectNode, which receives the same JSON node.
     */
    static ActionResolver fromJson(JsonNode resolverJson){
        return new ReflectBuilder<>(MapItemFactory.getClassName(resolverJson))
                .withConstructorParamClasses(ObjectNode.class)
                .withConstructorParams(resolverJson)
                .get();
    }
}
