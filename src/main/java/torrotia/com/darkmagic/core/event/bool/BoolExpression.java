/*
 * Builds condition trees from JSON and evaluates them through get(). The keys "and", "or", "not"
 * and "hasEvent"/"hasEvents" each add one sub-expression, and several present keys are joined with
 * And. A "class" key instead builds a custom expression by reflection.
 */
package torrotia.com.darkmagic.core.event.bool;

import torrotia.com.avivutil.ReflectBuilder;
import torrotia.com.avivutil.Require;
import torrotia.com.darkmagic.core.maploader.MapItemFactory;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

public interface BoolExpression {

    boolean get();

    /**
     * A parent without a "condition" key gets Taut, so an item with no condition always passes.
     */
    static BoolExpression fromJsonOrTaut(ObjectNode parent) {
        return Optional
                .ofNullable(parent.get("condition"))
                .map(j -> (ObjectNode) j)
                .map(BoolExpression::fromJson)
                .orElseGet(Taut::new);
    }

    static BoolExpression fromJson(ObjectNode json) {
        final List<BoolExpression> expressions = new ArrayList<>();
        if (json.has("and")) expressions.add(new And(constructListFromJson((ArrayNode) json.get("and"))));
        if (json.has("or")) expressions.add(new Or(constructListFromJson((ArrayNode) json.get("or"))));
        if (json.has("not")) expressions.add(new Not(fromJson((ObjectNode) json.get("not"))));
        // "hasEvent" names one id and "hasEvents" an array of ids that must all be present. An
        // object may carry only one of the two keys.
        if (json.has("hasEvent")) {
            Require.isTrue(!json.has("hasEvents"));
            expressions.add(new HasEvent(json.get("hasEvent").asText()));
        } else if (json.has("hasEvents")) {
            Require.isTrue(!json.has("hasEvent"));
            expressions.add(new And(
                StreamSupport.stream(json.get("hasEvents").spliterator(), false)
                    .map(t -> new HasEvent(t.asText()))
                    .collect(Collectors.toList())
            ));
        }
        if (json.has("class")) {
            // "class" must stand alone; combined with any operator key, this check fails.
            Require.isTrue(expressions.isEmpty());
            return new ReflectBuilder<BoolExpression>(MapItemFactory.getClassName(json))
                    .withConstructorParamClasses(ObjectNode.class)
                    .withConstructorParams(json)
                    .get();
        }
        // Example: {"not":{...},"hasEvent":"x"} gives And(Not(...), HasEvent("x")), while {} gives
        // Taut.
        return expressions.isEmpty() ? new Taut() : (expressions.size() == 1 ? expressions.get(0) : new And(expressions));
    }

    private static List<BoolExpression> constructListFromJson(final ArrayNode array) {
        final List<BoolExpression> expressions = new ArrayList<>();
        array.forEach(object -> expressions.add(fromJson((ObjectNode) object)));
        return expressions;
    }
}
