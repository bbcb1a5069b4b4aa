/*
 * Starts the game: builds the JSON mapper, logic, settings, sound instruction, persistence and
 * text services, then the renderer, sound and input, publishes them in Globals, checks the save
 * file, loads the main menu and runs the game loop until the window closes. The order matters
 * where one step uses another: input needs the renderer's window, sound reads its volumes from
 * settings, and the menu reads Globals.logic.
 */
package torrotia.com.darkmagic;

import torrotia.com.avivutil.Try;
import torrotia.com.darkmagic.core.GameLogic;
import torrotia.com.darkmagic.core.dialog.TextReferenceService;
import torrotia.com.darkmagic.core.event.global.CharacterSelectionTriggerEvent;
import torrotia.com.darkmagic.core.event.global.LoadMapEvent;
import torrotia.com.darkmagic.core.event.global.LoadRegionEvent;
import torrotia.com.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.com.darkmagic.core.matter.agent.npc.Boat;
import torrotia.com.darkmagic.core.matter.agent.player.BlueWizard;
import torrotia.com.darkmagic.core.persist.PersistService;
import torrotia.com.darkmagic.core.persist.SaveAndLoad;
import torrotia.com.darkmagic.io.graphics.OpenGLRenderer;
import torrotia.com.darkmagic.io.input.Input;
import torrotia.com.darkmagic.io.settings.FileSettingsService;
import torrotia.com.darkmagic.io.settings.SettingsService;
import torrotia.com.darkmagic.io.sound.OpenALSound;
import torrotia.com.darkmagic.io.sound.SoundInstructionService;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

public class Main {

	public static void main(String[] args) {

		Globals.objectMapper = new ObjectMapper()
				.enable(JsonParser.Feature.ALLOW_COMMENTS)
				.enable(SerializationFeature.INDENT_OUTPUT);

		GameLogic logic = new GameLogic();

		SettingsService settingsService = FileSettingsService.create();

		SoundInstructionService soundInstructionService = SoundInstructionService.create();

		PersistService persistService = PersistService.create();

		TextReferenceService textReferenceService = new TextReferenceService();

		OpenGLRenderer renderer = new OpenGLRenderer(settingsService);
		renderer.init(logic);

		// Settings volumes are divided by 100, so a baseVolume of 80 is passed as 0.8f.
		OpenALSound sound = OpenALSound.create(settingsService.getSettings().baseVolume / 100f, settingsService.getSettings().musicVolume / 100f);

		Input input = Input.create(renderer.getWindow(), settingsService.getSettings().keyMappings);

		// Shared shutdown path, run after the loop ends and stored in Globals.quit so other code
		// can exit the same way; it tears down the renderer and sound before System.exit.
		Runnable quit = () -> {
			renderer.destroy();
			sound.destroy();
			System.exit(0);
		};

		Globals.logic = logic;
		Globals.settingsService = settingsService;
		Globals.soundInstructionService = soundInstructionService;
		Globals.persistService = persistService;
		Globals.textReferenceService = textReferenceService;
		Globals.renderer = renderer;
		Globals.sound = sound;
		Globals.input = input;
		Globals.quit = quit;

		SaveAndLoad.checkCanSave(GlobalConstants.SAVE_FILE_PATH);
		SaveAndLoad.persistHasSave(GlobalConstants.SAVE_FILE_PATH);

		setMenu();

		// Unless dev logging is on, System.err goes to error.out in the working directory from
		// here on, so errors before this point still reach the console.
		if (!GlobalConstants.DEV_LOGGING_MODE) {
			OutputStream errorStream = Try.of(() -> Files.newOutputStream(Path.of("error.out"))).get();
			System.setErr(new PrintStream(errorStream));
		}

		// The loop keeps running while the renderer reports that its window should not close.
		GameLoop gameLoop = new GameLoop(() -> !renderer.shouldClose(), logic, renderer, sound, input);

		gameLoop.start();

		quit.run();
	}

	private static void setMenu() {
		// The main-menu boat must be the player before the map event, since the event is triggered
		// on it.
		Globals.logic.setPlayer(Boat.mainMenuBoat());
		new LoadMapEvent(GlobalConstants.MAIN_MENU_LOCATION).trigger(Globals.logic.getPlayer());
		Globals.logic.setQuickMenuEnabled(false);
	}

	private static void setDevMode() {
		// Builds a dev start: a character-selection player with the teleport progress flag, loaded
		// into region2 and then into its character submap.
		ControllableAgent player = new CharacterSelectionTriggerEvent.CharacterSelector();

		BlueWizard.ProgressFlag.add(player.getProgress(), BlueWizard.ProgressFlag.teleport);
		Globals.logic.setPlayer(player);

		new LoadRegionEvent("maps/regions/region2", null).trigger(player);
		new LoadMapEvent(null, null, "maps/regions/region2/_submaps/character").trigger(player);
	}
}
