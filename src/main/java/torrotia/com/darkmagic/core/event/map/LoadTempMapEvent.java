/*
 * Moves a player-controlled interactor from the current board onto a temporary board built from
 * the map at mapUrl. The trigger loads the map and applies saved persistent info to it. It records
 * the player's last known position as its limbo position and takes the player off the old board.
 * It then places the player at playerPosition or the map's spawn point, installs the board with
 * setTempBoard and swaps music, keeping the previous track for ReturnToMainMapEvent to restore.
 */
package torrotia.com.darkmagic.core.event.map;

import torrotia.com.avivutil.Tuple;
import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.board.Grid;
import torrotia.com.darkmagic.core.event.InteractorEvent;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.maploader.MapLoader;
import torrotia.com.darkmagic.core.maploader.Mappa;
import torrotia.com.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.core.util.DebugLog;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class LoadTempMapEvent implements InteractorEvent {

	private static final DebugLog log = DebugLog.create(LoadTempMapEvent.class);
	private final Point2 playerPosition;
	private final CardinalDirection playerDirection;
	private final String mapUrl;

	public LoadTempMapEvent(
			Point2 playerPosition,
			CardinalDirection playerDirection,
			String mapUrl) {
		this.playerPosition = playerPosition;
		this.playerDirection = playerDirection;
		this.mapUrl = mapUrl;
	}

	/**
	 * playerPosition and playerDirection are optional and stay null when absent. mapUrl is
	 * required: a missing key makes json.get return null and asText throw. An unknown direction
	 * name makes valueOf throw IllegalArgumentException.
	 */
	public LoadTempMapEvent(ObjectNode json) {
		playerPosition = Optional.ofNullable(json.get("playerPosition"))
				.map(j -> new Point2((ObjectNode) j)).orElse(null);
		playerDirection = Optional.ofNullable(json.get("playerDirection"))
				.map(dir -> CardinalDirection.valueOf(dir.asText())).orElse(null);
		mapUrl = json.get("mapUrl").asText();
	}

	public LoadTempMapEvent(String mapUrl) {
		this.mapUrl = mapUrl;
		playerPosition = null;
		playerDirection = null;
	}

	@Override
	public void trigger(Interactor interactor) {
		if (!isPlayerControlled(interactor)) {
			return;
		}
		
		log.debug("triggered on "+ interactor.getId());

		ControllableAgent player = (ControllableAgent) interactor;
		Mappa map = new MapLoader(mapUrl, Point2.zero()).get();
		Grid data = map.getGrid();
		Board board = new Board(data, mapUrl);

		// apply saved persistent info to the new map
		Globals.persistService.applyPersistInfo(board.getBoardData(), mapUrl, true);
		// The limbo position is where ReturnToMainMapEvent puts the player back on the main board.
		player.setLimboPosition(player.getLastKnownPosition());

		// Remove the player from the main board
		Globals.logic.getBoard().clearAgent(player);
		Globals.logic.clearBoss();

		// This lookup runs even when both overrides are set, so the map must contain a
		// SinglePlayerSpawnEvent or find throws.
		Tuple<Point2, CardinalDirection> mapSpawnInfo = SinglePlayerSpawnEvent.find(data);

		if (playerPosition != null) {
			board.setAgent(player, playerPosition);
		}
		else {
			board.setAgent(player, mapSpawnInfo.a);
		}

		if (playerDirection != null) {
			player.setCurrentDirection(playerDirection);
		}
		else {
			player.setCurrentDirection(mapSpawnInfo.b);
		}

		// This runs before setTempBoard, on the board that getBoard() returned before the switch.
		Globals.logic.getBoard().clearAllReservedAgentsDestinations();
		Globals.logic.setTempBoard(board);
		board.afterBoardInit(); // Runs after the player is placed on the map
		// The next music, or else the current music, is kept as temp music. Then the map's own
		// track plays, or music stops if the map has none.
		Globals.soundInstructionService.getNextMusic().or(Globals.soundInstructionService::getCurrentMusic).ifPresent(Globals.soundInstructionService::setTempMusic);
		map.getFactory().getMusic().ifPresentOrElse(Globals.soundInstructionService::setCurrentMusic, Globals.soundInstructionService::stopCurrentMusic);
	}

}
