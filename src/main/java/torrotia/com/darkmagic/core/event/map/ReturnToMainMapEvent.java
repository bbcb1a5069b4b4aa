/*
 * Sends the player from a temporary board back to the main board, undoing LoadTempMapEvent. It
 * saves the board being left and switches boards. It puts the player at its limbo position, or at
 * playerPosition when given, then clears the limbo position and shifts the player by translate.
 * Music goes back to the track kept as temp music, or stops.
 */
package torrotia.com.darkmagic.core.event.map;

import torrotia.com.avivutil.Require;
import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.event.InteractorEvent;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class ReturnToMainMapEvent implements InteractorEvent {

	private final CardinalDirection playerDirection;
	private final Point2 playerTranslate;
	private final Point2 playerPosition;

	public ReturnToMainMapEvent(ObjectNode json) {
		playerDirection = Optional.ofNullable(json.get("playerDirection")).map(dir -> CardinalDirection.valueOf(dir.asText())).orElse(null);
		playerTranslate = Optional.ofNullable(json.get("translate")).map(p -> new Point2((ObjectNode) p)).orElse(Point2.zero());
		playerPosition = Optional.ofNullable(json.get("playerPosition")).map(p -> new Point2((ObjectNode) p)).orElse(null);
	}

	public ReturnToMainMapEvent(CardinalDirection playerDirection,
			Point2 playerTranslate,
			Point2 playerPosition) {
		this.playerDirection = playerDirection;
		this.playerTranslate = playerTranslate;
		this.playerPosition = playerPosition;
	}

	@Override
	public void trigger(Interactor interactor) {
		if (!isPlayerControlled(interactor)) {
			return;
		}

		ControllableAgent player = (ControllableAgent) interactor;
		Globals.persistService.savePersistInfo(Globals.logic.getBoard().getBoardData()); // Save current map persistence

		// The direction is applied before the board switch and is left unchanged when absent.
		if (playerDirection != null) {
			player.setCurrentDirection(playerDirection);
		}


		Globals.logic.setMainBoard();
		Globals.logic.clearBoss();

		Optional.ofNullable(playerPosition).ifPresent(player::setLimboPosition);
		// Require fails if setAgent reports failure, and the limbo position is cleared only after
		// placement succeeds.
		Require.isTrue(Globals.logic.getBoard().setAgent(player, player.getLimboPosition()));
		player.setLimboPosition(null);
		// With the default zero translate, the move targets the player's own position. A non-zero
		// translate steps the player off the exit cell.
		Globals.logic.getBoard().moveAgent(player, player.getPosition().add(playerTranslate));

		Globals.soundInstructionService.clearTempMusic()
				.ifPresentOrElse(Globals.soundInstructionService::setCurrentMusic, Globals.soundInstructionService::stopCurrentMusic);
	}

}
