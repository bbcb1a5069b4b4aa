/*
 * Groups several events, read from a JSON "events" array, behind one event. Each call to the group
 * is passed on to every member in list order, with the same arguments. A group placed at one cell
 * therefore initialises all of its members at that cell.
 */
package torrotia.com.darkmagic.core.event;

import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

public class AggregatedEvent implements InteractorEvent {

    private final List<InteractorEvent> aggregatedEvents;

    public AggregatedEvent(ObjectNode json) {
        // If the "events" key is missing or is not an array, loading fails. An empty array gives a
        // group whose calls do nothing.
        aggregatedEvents = InteractorEvent.listFromJson((ArrayNode) json.get("events"));
    }

    List<InteractorEvent> getEvents() {
        return aggregatedEvents;
    }

    @Override
    public void trigger(Interactor interactor) {
        aggregatedEvents.forEach(ev -> ev.trigger(interactor));
    }

    @Override
    public void afterBoardInit(Board board, Point2 position) {
        aggregatedEvents.forEach(ev -> ev.afterBoardInit(board, position));
    }

    @Override
    public void afterEventsLoaded(EventFactory eventFactory) {
        aggregatedEvents.forEach(ev -> ev.afterEventsLoaded(eventFactory));
    }
}
