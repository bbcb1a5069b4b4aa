/*
 * Declares the extra board queries for objects agents can use, and fromJson builds the concrete
 * class named in map JSON by reflection.
 */
package torrotia.com.darkmagic.core.matter.interactor;

import torrotia.com.avivutil.ReflectBuilder;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.maploader.MapItemFactory;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public interface SimpleInteractor extends Interactor
{
    static SimpleInteractor fromJson(
            final ObjectNode json,
            final EventFactory eventFactory,
            final String id)
    {
        // The named class must have a constructor taking (ObjectNode, EventFactory, String); Web,
        // which takes only an id, cannot be built this way.
        return new ReflectBuilder<SimpleInteractor>(MapItemFactory.getClassName(json))
                .withConstructorParamClasses(ObjectNode.class, EventFactory.class, String.class)
                .withConstructorParams(json, eventFactory, id)
                .get();
    }

    boolean isOccupyAbleByAgent();

    boolean isPushable(Board board, CardinalDirection direction);

    void push(Board board, CardinalDirection from);

    /**
     * By default anything an agent can stand on can also be flown past; Web overrides this.
     */
    default boolean isFlyByAble()
    {
        return isOccupyAbleByAgent();
    }

    default Optional<String> getGroup()
    {
        return Optional.empty();
    }
}
