/*
 * Sets the screen mode from a dialog choice. The constructor parses "value" as a ScreenMode name,
 * and trigger saves it to settings and then updates the renderer. The nested Options dialog
 * preselects the answer whose mapped mode equals the saved one.
 */
package torrotia.com.darkmagic.core.event.global.settings;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.event.InteractorEvent;
import torrotia.com.darkmagic.core.event.persist.StandardDialogEvent;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.io.settings.Settings;
import torrotia.com.darkmagic.io.settings.SettingsService;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.stream.StreamSupport;

public class ScreenModeSettingsEvent implements InteractorEvent {
	private final SettingsService.ScreenMode desiredMode;

	public ScreenModeSettingsEvent(ObjectNode json) {
		// valueOf throws IllegalArgumentException for text that is not exactly a ScreenMode
		// constant name.
		this.desiredMode = SettingsService.ScreenMode.valueOf(json.get("value").asText());
	}

	@Override public void trigger(Interactor interactor) {
		Settings settings = Globals.settingsService.getSettings()
				.mutate()
				.withScreenMode(desiredMode)
				.get();
		Globals.settingsService.setSettings(settings);
		// This runs after setSettings, so the renderer updates with the new mode already stored.
		Globals.renderer.update();
	}

	public static final class Options extends StandardDialogEvent {
		public Options(ObjectNode json) {
			super(json);
			SettingsService.ScreenMode current = Globals.settingsService.getSettings().screenMode;
			// Every answerMapping value must name a ScreenMode, because any other name makes
			// valueOf throw while the dialog is being built. With no matching mode, answer 0 is
			// preselected.
			startingAnswerIndex = StreamSupport.stream(json.get("answerMapping").spliterator(), false)
					.filter(j -> SettingsService.ScreenMode.valueOf(j.get("value").asText()).equals(current))
					.map(j -> j.get("index").asInt())
					.findAny().orElse(0);
		}
	}

}
