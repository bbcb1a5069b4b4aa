/*
 * Gathers the monitorable simple interactors and terrain of baskets within a Manhattan range of
 * its own tile and tracks their combined state. afterEventsLoaded builds the inner event, so it
 * must run before afterBoardInit, which sets up that event and registers each monitorable in
 * range. Registered monitorables then report changes through reportState, using the id they were
 * given.
 */
package torrotia.com.darkmagic.core.event.monitor;

import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.event.InteractorEvent;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

/** 
 * Monitor triggers the given event whenever the monitorable interactors and terrain within the range
 * switch between all being in the active state and not all being in it.
 * For example, think two pressure plates and a door monitor.
 */
public class Monitor implements InteractorEvent {

    /**
     * One entry per registered monitorable, indexed by the id it was given at registration.
     */
    private final List<Boolean> states = new ArrayList<>();
    private InteractorEvent innerEvent;
    
    private final String eventKey;
    private final int range;
    /**
     * Starts false, so the first report that finds everything active fires the inner event even if
     * everything was already active at setup.
     */
    private boolean full = false;

    public Monitor(ObjectNode json) {
        this.eventKey = json.get("eventKey").asText();
        // Without a range every basket qualifies, since no distance exceeds Integer.MAX_VALUE; a
        // distance equal to range still counts.
        this.range = Optional.ofNullable(json.get("range")).map(JsonNode::asInt).orElse(Integer.MAX_VALUE);
    }

    @Override
    public void afterEventsLoaded(EventFactory eventFactory) {
        this.innerEvent = eventFactory.create(eventKey);
        this.innerEvent.afterEventsLoaded(eventFactory);
    }

    @Override
    public void afterBoardInit(Board board, Point2 position) {
        innerEvent.afterBoardInit(board, position);
        board.getBoardData().getBaskets().forEach(b -> findAndRegister(board, position, b));
    }

    private void findAndRegister(Board board, Point2 myPosition, Basket basket) {
        var bPosition = basket.getTerrain().getPosition();
        if (Point2.manhattanDistance(myPosition, bPosition) > range) {
            return;
        }
        findMonitorAble(basket).forEach(m -> {
            m.initState(board, bPosition);
            // Registering before appending makes the id equal to the index the state is about to
            // take.
            m.register(this.states.size(), this);
            this.states.add(m.getState());
        });
    }

    private Stream<Monitorable> findMonitorAble(Basket basket) {
        var builder = Stream.<Monitorable>builder();
        var i = basket.getSimpleInteractor().orElse(null);
        if (i instanceof Monitorable) {
            builder.add((Monitorable) i);
        }
        var t = basket.getTerrain();
        if (t instanceof Monitorable) {
            builder.add((Monitorable) t);
        }
        return builder.build();
    }

    @Override
    public void trigger(Interactor interactor) {
        
    }

    public void reportState(int id, boolean state) {
        this.states.set(id, state);
        // With two plates starting off, pressing one gives [true, false] and no flip; pressing the
        // second flips to all true and fires; releasing either flips back and fires again.
        boolean newFull = this.states.stream().allMatch(s -> s);
        if (full != newFull) {
            this.innerEvent.trigger(null); 
        }
        this.full = newFull;
    }
}
