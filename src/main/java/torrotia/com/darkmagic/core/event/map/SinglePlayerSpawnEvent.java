/*
 * Marks the player's spawn cell on a map; triggering it does nothing. The static find scans a
 * Grid's baskets for a spatial event that aggregates a SinglePlayerSpawnEvent. It returns that
 * event's position with the spawn's starting direction, which LoadTempMapEvent uses when no
 * explicit position or direction is given.
 */
package torrotia.com.darkmagic.core.event.map;

import torrotia.com.avivutil.Tuple;
import torrotia.com.darkmagic.core.board.Grid;
import torrotia.com.darkmagic.core.event.InteractorEvent;
import torrotia.com.darkmagic.core.event.SpatialEvent;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class SinglePlayerSpawnEvent implements InteractorEvent {

    private final CardinalDirection startingDirection;

    public SinglePlayerSpawnEvent(ObjectNode json) {
        startingDirection =  getStartingDirection(json);
    }

    private static CardinalDirection getStartingDirection(ObjectNode json) {
        // A missing direction key defaults to W; an unknown name throws IllegalArgumentException.
        return Optional.ofNullable(json.get("direction")).map(r -> CardinalDirection.valueOf(r.asText())).orElse(CardinalDirection.W);
    }

    @Override
    public void trigger(Interactor interactor) {
        // Spawn only
    }
    
    public static Tuple<Point2, CardinalDirection> find(Grid grid) {
        // Throws NoSuchElementException when no basket holds a spawn; if several do, findAny
        // returns one of them.
        return grid.getBaskets()
                .filter(b -> b.getEvent().filter(e -> e.getAggregatedEvents().stream().anyMatch(ae -> ae instanceof SinglePlayerSpawnEvent)).isPresent())
                .findAny()
                .map(b -> get(b.getEvent().orElseThrow()))
                .orElseThrow();
    }
    
    private static Tuple<Point2, CardinalDirection> get(SpatialEvent event) {
        // orElseThrow cannot fire here, because find only passes events already matched on the
        // same test.
        InteractorEvent spawn = event.getAggregatedEvents().stream()
                .filter(ae -> ae instanceof SinglePlayerSpawnEvent)
                .findAny()
                .orElseThrow();
        
        return Tuple.of(event.getPosition(), ((SinglePlayerSpawnEvent)spawn).startingDirection);
    }

}
