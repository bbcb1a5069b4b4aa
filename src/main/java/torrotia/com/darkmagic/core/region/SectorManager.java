/*
 * Keeps the player's current sector and its neighbours loaded into the main board and swaps
 * sectors as the player moves. setSector fully loads a named sector and its neighbours and places
 * the player at the spawn found in it. checkNewSectors starts an asynchronous swap once the
 * player's position leaves the current bounds. sectorRefs records which grids are on the board,
 * keyed by bounds, and addData and removeData keep it and the board in step, saving persisted
 * state before a grid is dropped.
 */
package torrotia.com.darkmagic.core.region;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.board.Grid;
import torrotia.com.darkmagic.core.event.map.SinglePlayerSpawnEvent;
import torrotia.com.darkmagic.core.geometry.Bounds;
import torrotia.com.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.com.darkmagic.core.util.DebugLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

public class SectorManager {
    private static final DebugLog log = DebugLog.create(SectorManager.class);

    private final SectorLoader sectorLoader;
    /**
     * Grids currently added to mainBoard; a bounds present here is never added a second time.
     */
    private final Map<Bounds, Grid> sectorRefs = new HashMap<>();
    private Bounds currentSectorBounds;
    private final Board mainBoard;
    /**
     * Set before the async swap starts and cleared inside it, so only one swap is queued at a
     * time.
     */
    private boolean currentlyLoading = false;

    public SectorManager(SectorLoader sectorLoader, Board mainBoard) {
        this.sectorLoader = sectorLoader;
        this.mainBoard = mainBoard;
    }

    public void setStartingSector(ControllableAgent player) {
        setSector(player, sectorLoader.getStartingSector());
    }

    public void setSector(ControllableAgent player, String name) {
        // With the map emptied, addData cannot return null for the named sector, which the
        // requireNonNull below relies on.
        sectorRefs.clear();
        var sector = sectorLoader.getSector(name);
        currentSectorBounds = sector.bounds;
        var data = addData(currentSectorBounds, sector, true);

        // The spawn event found in the new grid supplies a position (a) and a facing direction
        // (b).
        var mapSpawnInfo = SinglePlayerSpawnEvent.find(Objects.requireNonNull(data));
        player.setCurrentDirection(mapSpawnInfo.b);
        player.setStandingAnimation();

        mainBoard.setAgent(player, mapSpawnInfo.a);

        // Neighbours are loaded after the player is placed, also as full loads.
        sectorLoader.getNeighbors(currentSectorBounds)
                .forEach(s -> addData(s.bounds, s, true));
    }

    public void checkNewSectors(ControllableAgent player) {
        // Nothing happens while the player is inside the current bounds, while a swap runs, or
        // when no sector contains the position.
        if (currentSectorBounds.contains(player.getLastKnownPosition())) return;
        if (currentlyLoading) return;

        var newSector = sectorLoader.get(player.getLastKnownPosition()).orElse(null);
        if (newSector == null) return;

        currentlyLoading = true;
        // Loading runs off the calling thread, under the lock GameLogic.oneTick holds, so ticks
        // never see a half-loaded board. Failures are only printed.
        CompletableFuture.supplyAsync(() -> {
            synchronized (Globals.logic) {
                setNewSectors(newSector);
                // Cleared only after setNewSectors returns, still under the same lock.
                currentlyLoading = false;
            }
            return null;
        }).whenComplete((r, e) -> {
            if (e != null) e.printStackTrace();
        });
    }

    private void setNewSectors(SectorLoader.UnloadedSector newSector) {
        // Adds the new sector's neighbours with isFullLoad false, skipping any already loaded; the
        // new sector itself is not added here and stays only if it was already loaded.
        sectorLoader.getNeighbors(newSector.bounds)
                .forEach(n -> addData(n.bounds, n, false));

        var neighbourBounds = sectorLoader.getNeighbors(newSector.bounds)
                .map(s -> s.bounds)
                .collect(Collectors.toSet());

        // Collected to a list first because removeData removes from sectorRefs, which would break
        // iteration over its entry set.
        sectorRefs.entrySet().stream()
                .filter(ref -> !neighbourBounds.contains(ref.getKey()) && !ref.getKey().equals(newSector.bounds))
                .collect(Collectors.toList())
                .forEach(sector -> removeData(sector.getKey(), sector.getValue()));

        currentSectorBounds = newSector.bounds;
    }

    private void removeData(Bounds bounds, Grid grid) {
        // Persisted state is saved from the grid before it leaves the board.
        Globals.persistService.savePersistInfo(grid);
        mainBoard.removeSubGrid(grid);
        sectorRefs.remove(bounds);
    }

    private Grid addData(Bounds bounds, SectorLoader.UnloadedSector sector, boolean isFullLoad) {
        // Returns null when a grid for these bounds is already on the board; callers pass
        // sector.bounds as bounds, so the check and the put use the same key.
        if (sectorRefs.containsKey(sector.bounds)) return null;
        log.debug("loading sector '%s'", sector.name);

        var data = sectorLoader.getGrid(sector);
        Globals.persistService.applyPersistInfo(data, sector.name, isFullLoad);

        sectorRefs.put(bounds, data);
        // The grid's data is added before afterBoardInit runs on it.
        mainBoard.getBoardData().addAll(data);
        mainBoard.afterBoardInit(data);
        return data;
    }

    public SectorLoader getLoader() {
        return sectorLoader;
    }

    public Bounds getCurrentSectorBounds() {
        return currentSectorBounds;
    }
}
