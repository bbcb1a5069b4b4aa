/*
 * Remembers where persistent board objects were and whether they were destroyed, across map and
 * sector changes and through save files. Objects report in through Persistable, which calls add or
 * addDestroyed, and savePersistInfo asks every agent and simple interactor on a grid to do so.
 * When a sector or map is entered again, applyPersistInfo walks its grid and moves, restores or
 * removes objects to match the stored records. toJson and fromJson carry all three collections
 * into and out of a save, including the free-form ids kept by addOther.
 */
package torrotia.com.darkmagic.core.persist;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.board.Grid;
import torrotia.com.darkmagic.core.geometry.Bounds;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.util.DebugLog;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class PersistService {

    public static PersistService create() {
        return new PersistService();
    }

    private final static DebugLog log = DebugLog.create(PersistService.class);

    /**
     * Keyed by object id; each entry is either a dead marker or the last saved position and life.
     */
    private Map<String, Info> persistMap = new HashMap<>();
    /**
     * Ids of sectors or maps already entered. An id's first addition is what makes
     * applyPersistInfo skip restoring on a first visit.
     */
    private Set<String> visitedSectorsOrMaps = new HashSet<>();
    private Set<String> otherIds = new HashSet<>();

    public void savePersistInfo(Grid grid) {
        grid.getBaskets().forEach(b -> {
            b.getAgent().ifPresent(Persistable::persist);
            b.getSimpleInteractor().ifPresent(Persistable::persist);
        });
    }

    void add(Persistable persistable) {
        // Objects that do not track their position write nothing here, so only addDestroyed can
        // record them.
        if (!persistable.shouldPersistPositionInfo())
            return;
        persistMap.put(persistable.getId(), Info.info(persistable));
        log.debug("%s saving at pos %s", persistable.getId(), persistable.getPosition().toString());
    }

    void addDestroyed(Persistable persistable) {
        log.debug("%s destroyed", persistable.getId());
        // The dead marker replaces any earlier record even when the exception is thrown, so
        // destroying an id twice fails but still leaves it dead.
        Info old = persistMap.put(persistable.getId(), Info.dead());
        if (old != null && old.dead)
            throw new IllegalStateException("'" + persistable.getId() +
                    "' was already destroyed");
    }

    public void applyPersistInfo(Grid grid, String id, boolean isFullLoad) {
        // nothing to apply on the first visit
        if (visitedSectorsOrMaps.add(id))
            return;
        // One set is shared by all baskets in a pass, so an object that the setter moves into a
        // basket visited later is not restored twice.
        Set<String> visited = new HashSet<>();
        grid.getBaskets().forEach(b -> mutateFromPersistInfo(b, grid , visited, isFullLoad));
    }

    private void mutateFromPersistInfo(Basket basket, Grid grid, Set<String> visited, boolean isFullLoad) {
        Board board = new Board(grid);
        // Simple interactors are handled first, then agents, then pickups. Each handler removes
        // the object from its map-placed cell before any saved placement.
        setPersistable(basket::getSimpleInteractor, board::setSimpleInteractor, p -> board.clear(p,
                Basket::clearSimpleInteractor), visited, grid.getBounds(), isFullLoad);
        setPersistable(basket::getAgent, board::setAgent, p -> board.clear(p,
                Basket::clearAgent), visited, grid.getBounds(), isFullLoad);
        setPersistable(basket::getPickup, basket::setPickup, p -> board.clear(p, Basket::clearPickup), visited,
                grid.getBounds(), isFullLoad);
    }

    private <T extends Persistable> void setPersistable(
            Supplier<Optional<T>> getter,
            BiConsumer<T, Point2> setter,
            Consumer<Point2> clearer,
            Set<String> visited,
            Bounds bounds,
            boolean isFullLoad) {
        getter.get().ifPresent(persistable -> {
            if (!visited.add(persistable.getId()))
                return;
            Info info = get(persistable);
            // On a full load, an object with no record stays where the map placed it.
            if (info == null && isFullLoad)
                return;
            // Objects that do not track their position are only ever removed, and only when their
            // record says dead.
            if (!persistable.shouldPersistPositionInfo()) {
                if (info != null && info.dead) {
                    Point2 initialMapPosition = persistable.getPosition();
                    clearer.accept(initialMapPosition);
                }
                return;
            }
            Point2 initialMapPosition = persistable.getPosition();
            // The map-placed copy is removed first. It stays removed when the record says dead, or
            // when there is no record on a load that is not full.
            clearer.accept(initialMapPosition);
            if (info == null || info.dead)
                return;
            log.debug("%s loading", persistable.getId());
            // The record is consumed here; it comes back only when the object is persisted again.
            persistMap.remove(persistable.getId());
            // A saved position outside this grid's bounds falls back to the cell where the map
            // placed the object.
            Point2 position = bounds.contains(info.position) ? info.position : initialMapPosition;
            setter.accept(persistable, position);
            persistable.getLife().setLevel(info.life);
        });
    }

    private Info get(Persistable persistable) {
        return persistMap.get(persistable.getId());
    }

    public Info get(String id) {
        return persistMap.get(id);
    }

    public void clear() {
        persistMap.clear();
        visitedSectorsOrMaps.clear();
        otherIds.clear();
    }

    public void addOther(String id) {
        otherIds.add(id);
    }

    public boolean hasOther(String id) {
        return otherIds.contains(id);
    }

    public boolean removeOther(String id) {
        return otherIds.remove(id);
    }

    public ObjectNode toJson() {
        ObjectMapper mapper = Globals.objectMapper;
        ObjectNode root = mapper.createObjectNode();
        // putPOJO keeps references to the live collections, so what gets saved is their contents
        // at the moment the node is written.
        root.putPOJO("persistMap", persistMap);
        root.putPOJO("visitedSectorsOrMaps", visitedSectorsOrMaps);
        root.putPOJO("otherIds", otherIds);
        return root;
    }

    public void fromJson(ObjectNode json) {
        ObjectMapper mapper = Globals.objectMapper;
        try {
            // Each collection is replaced whole by the one read from the save; a read failure
            // surfaces as IllegalStateException.
            persistMap = mapper.readerFor(new TypeReference<HashMap<String, Info>>() {})
                    .readValue(json.get("persistMap"));
            visitedSectorsOrMaps = mapper.readerFor(new TypeReference<HashSet<String>>() {})
                    .readValue(json.get("visitedSectorsOrMaps"));
            otherIds = mapper.readerFor(new TypeReference<HashSet<String>>() {})
                    .readValue(json.get("otherIds"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
