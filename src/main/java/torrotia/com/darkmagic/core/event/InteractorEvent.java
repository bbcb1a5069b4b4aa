/*
 * Contract for events that an interactor fires, with two optional setup hooks that do nothing by
 * default: one after all events load and one after the board is built. The static helpers build
 * events from JSON by reflection.
 */
package torrotia.com.darkmagic.core.event;

import torrotia.com.avivutil.ReflectBuilder;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.maploader.MapItemFactory;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

public interface InteractorEvent {

    void trigger(Interactor interactor);

    default void afterEventsLoaded(EventFactory eventFactory) {}

    default void afterBoardInit(Board board, Point2 pos) {}

    default boolean isPlayerControlled(Interactor interactor) {
        // True only when the interactor is a ControllableAgent and, viewed as an Agent, reports
        // that it is under player control.
        return interactor instanceof ControllableAgent && ((Agent) interactor).underPlayerControl();
    }

    static InteractorEvent fromJson(final ObjectNode json) {
        if (!json.has("class")) throw new IllegalStateException();
        // The JSON needs a "class" key. The class resolved through MapItemFactory.getClassName
        // must have a constructor that takes the ObjectNode itself.
        return new ReflectBuilder<InteractorEvent>(MapItemFactory.getClassName(json)).withConstructorParamClasses(ObjectNode.class).withConstructorParams(json).get();
    }

    static List<InteractorEvent> listFromJson(final ArrayNode json) {
        final List<InteractorEvent> events = new ArrayList<>();
        // Each element must be a JSON object, and the array order is kept.
        json.forEach(jsonEvent -> events.add(fromJson((ObjectNode) jsonEvent)));
        return events;
    }
}
