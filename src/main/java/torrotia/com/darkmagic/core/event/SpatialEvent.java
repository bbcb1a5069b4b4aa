/*
 * Wraps one event so that it covers a rectangle of cells starting at this event's own position.
 * The size comes from an optional "spatial" object, and height and width each default to 1. At
 * board init it puts 1x1 copies that share the inner event in the other covered cells, then
 * initialises the inner event once at the origin.
 */
package torrotia.com.darkmagic.core.event;

import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.AbstractPointable;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class SpatialEvent extends AbstractPointable implements PointableEvent {

    private final InteractorEvent event;
    private final int height;
    private final int width;

    public SpatialEvent(InteractorEvent event) {
        this.event = event;
        height = 1;
        width = 1;
    }

    public SpatialEvent(ObjectNode json) {
        // The same JSON is parsed as the inner event, so it must carry its own "class", with the
        // "spatial" keys alongside.
        event = InteractorEvent.fromJson(json);
        final ObjectNode spatial = (ObjectNode) json.get("spatial");
        // A missing "spatial" object or missing key gives 1. A non-numeric value gives asInt's 0,
        // and then no copies are placed.
        this.height = Optional.ofNullable(spatial).flatMap(s -> Optional.ofNullable(s.get("height"))).map(JsonNode::asInt).orElse(1);
        this.width = Optional.ofNullable(spatial).flatMap(s -> Optional.ofNullable(s.get("width"))).map(JsonNode::asInt).orElse(1);
    }

    @Override
    public void trigger(Interactor interactor) {
        event.trigger(interactor);
    }

    public InteractorEvent getEvent() {
        return event;
    }

    public List<InteractorEvent> getAggregatedEvents() {
        // Returns an AggregatedEvent's members directly; any other inner event comes back as a
        // one-element list.
        return (event instanceof AggregatedEvent) ? ((AggregatedEvent) event).getEvents() : Collections.singletonList(event);
    }

    @Override
    public void afterBoardInit(Board board, Point2 position) {
        // fill the covered area with copies; the origin cell holds this event itself
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (y == 0 && x == 0) continue;
                final Point2 next = getPosition().add(x, y);
                // An event already in a covered cell throws IllegalStateException, so overlapping
                // areas cannot load. Example: height 2, width 3 at (5,5) fills (6,5), (7,5),
                // (5,6), (6,6) and (7,6).
                board.get(next, Basket::getEvent).ifPresent(e -> {throw new IllegalStateException();});
                // Each copy is 1x1 and wraps the same inner instance, so every covered cell
                // triggers that one event. Copies leave the inner event's initialisation to this one.
                board.setEvent(new SpatialEvent(event) { @Override public void afterBoardInit(Board b, Point2 p) {} }, next);
            }
        }
        // Uses getPosition() rather than the argument, so the inner event always sees the origin.
        event.afterBoardInit(board, this.getPosition());
    }

    @Override
    public void afterEventsLoaded(EventFactory eventFactory) {
        event.afterEventsLoaded(eventFactory);
    }
}
