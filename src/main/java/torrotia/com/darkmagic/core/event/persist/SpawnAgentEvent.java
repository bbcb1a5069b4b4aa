/*
 * Places agents defined in the JSON spawns array onto the board when triggered, skipping any
 * target tile that already holds an agent. Each agent is built once at construction with an empty
 * event factory and a random id, so every trigger reuses the same agent objects. Positions are
 * absolute unless isRelativePositions is set, in which case they are offsets from the event's own
 * tile, captured in afterBoardInit.
 */
package torrotia.com.darkmagic.core.event.persist;

import torrotia.com.avivutil.Require;
import torrotia.com.avivutil.Tuple;
import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.event.InteractorEvent;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.core.util.DebugLog;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

public class SpawnAgentEvent extends AbstractPersistableEvent {

    private static final DebugLog log = DebugLog.create(InteractorEvent.class);
    private final List<Tuple<Point2, Agent>> spawns;
    private final boolean isRelativePositions;

    /**
     * Set by afterBoardInit; relative spawns depend on it, so that call must come before the first
     * trigger.
     */
    private Point2 position;

    public SpawnAgentEvent(ObjectNode json) {
        super(json);
        var node = (ArrayNode) json.get("spawns");
        this.spawns = StreamSupport.stream(node.spliterator(), false)
                .map(v -> getSpawn((ObjectNode) v))
                .collect(Collectors.toList());
        this.isRelativePositions = Optional.ofNullable(json.get("isRelativePositions"))
                .map(JsonNode::asBoolean)
                .orElse(false);
    }

    @Override
    public void afterBoardInit(Board board, Point2 pos) {
        this.position = pos;
    }

    private Tuple<Point2, Agent> getSpawn(ObjectNode spawn) {
        // Each spawn object must carry both a position and an agent.
        Require.notNull(spawn.get("position"));
        Require.notNull(spawn.get("agent"));
        return Tuple.of(new Point2((ObjectNode) spawn.get("position")),
                Agent.fromJson(
                        (ObjectNode) spawn.get("agent"),
                        EventFactory.empty(),
                        UUID.randomUUID().toString())
        );
    }
    
    @Override
    public void triggerInner(Interactor interactor) {
        log.debug(" spawning");
        spawns.forEach(tuple -> {
            // Occupied targets are skipped rather than overwritten, so a repeat trigger only fills
            // tiles emptied since the last one.
            var pos = this.isRelativePositions ? this.position.add(tuple.a) : tuple.a;
            // Only spawn when the target position has no agent yet.
            Globals.logic.getBoard().get(pos, Basket::getAgent)
                    .ifPresentOrElse(
                            a -> {},
                            () -> Globals.logic.getBoard().setAgent(tuple.b, pos));
        });

    }
    
}
