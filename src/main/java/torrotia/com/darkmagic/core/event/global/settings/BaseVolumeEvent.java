/*
 * Sets the master volume from a dialog choice. The constructor reads an integer "value" from the
 * event JSON, and trigger saves it to settings and applies it to the sound system. The nested
 * Options dialog preselects the answer whose mapped value equals the saved base volume.
 */
package torrotia.com.darkmagic.core.event.global.settings;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.event.InteractorEvent;
import torrotia.com.darkmagic.core.event.persist.StandardDialogEvent;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.io.settings.Settings;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.stream.StreamSupport;

public class BaseVolumeEvent implements InteractorEvent {
	private final int desiredVolume;

	public BaseVolumeEvent(ObjectNode json) {
		this.desiredVolume = json.get("value").intValue();
	}

	@Override
	public void afterBoardInit(Board board, Point2 pos) { }

	@Override
	public void trigger(Interactor interactor) {
		Settings settings = Globals.settingsService.getSettings()
				.mutate()
				.withBaseVolume(desiredVolume)
				.get();
		Globals.settingsService.setSettings(settings);
		// The value is read as a percentage, so 75 becomes a master volume of 0.75.
		Globals.sound.setMasterVolume(desiredVolume / 100f);
	}

	public static final class Options extends StandardDialogEvent {
		public Options(ObjectNode json) {
			super(json);
			int current = Globals.settingsService.getSettings().baseVolume;
			// Each answerMapping entry pairs an answer "index" with a "value". For example, a
			// saved volume of 50 and the entry {index 2, value 50} preselect answer 2. With no
			// match, answer 0 is preselected.
			startingAnswerIndex = StreamSupport.stream(json.get("answerMapping").spliterator(), false)
					.filter(j -> j.get("value").asInt() == current)
					.map(j -> j.get("index").asInt())
					.findAny().orElse(0);
		}
	}

}
