/*
 * Replaces the current board with one loaded from a map file and places the player-controlled
 * interactor on it; other interactors are ignored. trigger loads the map and its optional text
 * store and applies saved persistent data for that map. It then places and orients the player,
 * using the constructor values or else the map's spawn info. Finally it installs the board in the
 * global logic, runs board initialisation and sets or stops the map's music.
 */
package torrotia.com.darkmagic.core.event.global;

import torrotia.com.avivutil.Tuple;
import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.board.Grid;
import torrotia.com.darkmagic.core.event.InteractorEvent;
import torrotia.com.darkmagic.core.event.map.SinglePlayerSpawnEvent;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.maploader.MapItemFactory;
import torrotia.com.darkmagic.core.maploader.MapLoader;
import torrotia.com.darkmagic.core.maploader.Mappa;
import torrotia.com.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class LoadMapEvent implements InteractorEvent {

    /**
     * Null means the player is placed at the map's spawn point.
     */
    private final Point2 playerPosition;
    private final CardinalDirection playerDirection;
    private final String mapUrl;

    public LoadMapEvent(String mapUrl) {
        // Uses the spawn position but always faces the player east.
        this(null, CardinalDirection.E, mapUrl);
    }

    public LoadMapEvent(Point2 playerPosition, CardinalDirection playerDirection, String mapUrl) {
        this.playerPosition = playerPosition;
        this.playerDirection = playerDirection;
        this.mapUrl = mapUrl;
    }

    public LoadMapEvent(ObjectNode json) {
        // playerPosition and playerDirection are optional and fall back to spawn info when absent;
        // mapUrl is required.
        this.playerPosition = Optional.ofNullable(json.get("playerPosition")).map(j -> new Point2((ObjectNode) j)).orElse(null);
        this.playerDirection = Optional.ofNullable(json.get("playerDirection")).map(dir -> CardinalDirection.valueOf(dir.asText())).orElse(null);
        this.mapUrl = json.get("mapUrl").asText();
    }

    @Override
    public void trigger(Interactor interactor) {
        if(!isPlayerControlled(interactor)){
            return;
        }

        ControllableAgent player = (ControllableAgent) interactor;
        MapLoader loader = new MapLoader(mapUrl, Point2.zero());

        final MapItemFactory factory = loader.loadFactory();
        // The global text store is replaced only when the map supplies textual data; otherwise the
        // previous store stays in effect.
        factory.getTextual().ifPresent(textual -> Globals.textReferenceService.setStore(textual));
        final Mappa map = loader.get();
        final Grid data = map.getGrid();
        final Board board = new Board(data, mapUrl);
        // apply saved persistent info to the new map
        Globals.persistService.applyPersistInfo(board.getBoardData(), mapUrl, true);

        // Spawn info is looked up even when both overrides are set; a is the position and b the
        // direction.
        final Tuple<Point2, CardinalDirection> mapSpawnInfo = SinglePlayerSpawnEvent.find(data);
        if (playerPosition != null) {
            board.setAgent(player, playerPosition);
        } else {
            board.setAgent(player, mapSpawnInfo.a);
        }

        if (playerDirection != null) {
            player.setCurrentDirection(playerDirection);
        } else {
            player.setCurrentDirection(mapSpawnInfo.b);
        }

        player.setStandingAnimation();

        Globals.logic.getDialogController().clearDialogs();
        // A null sector manager puts the logic in single-map mode, unlike LoadRegionEvent, which
        // installs one.
        Globals.logic.setSectorManager(null);
        Globals.logic.setMainBoard(board);
        Globals.logic.setQuickMenuEnabled(true);
        Globals.logic.clearBoss();

        // Runs only after the player is placed and the board is the main board, so initialisers
        // such as CharacterSelectionTriggerEvent.afterBoardInit act on the installed board.
        board.afterBoardInit();

        map.getFactory().getMusic().ifPresentOrElse(
                Globals.soundInstructionService::setCurrentMusic,
                Globals.soundInstructionService::stopCurrentMusic);
    }

}
