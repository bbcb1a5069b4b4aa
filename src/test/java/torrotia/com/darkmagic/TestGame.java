package torrotia.com.darkmagic;

import torrotia.com.darkmagic.core.GameLogic;
import torrotia.com.darkmagic.core.dialog.TextReferenceService;
import torrotia.com.darkmagic.core.persist.PersistService;
import torrotia.com.darkmagic.io.graphics.OpenGLRenderer;
import torrotia.com.darkmagic.io.input.Input;
import torrotia.com.darkmagic.io.settings.FileSettingsService;
import torrotia.com.darkmagic.io.settings.SettingsService;
import torrotia.com.darkmagic.io.sound.OpenALSound;
import torrotia.com.darkmagic.io.sound.SoundInstructionService;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * Wires Globals the way Main does, for tests. The files that the game writes in the working
 * directory are put back as they were when the test JVM ends.
 */
public class TestGame {

    private static final Map<Path, byte[]> filesBefore = new HashMap<>();

    private static SettingsService settingsService;
    private static OpenGLRenderer renderer;
    private static OpenALSound sound;
    private static Input input;

    static {
        for (String name : new String[]{GlobalConstants.SETTINGS_PATH, GlobalConstants.SAVE_FILE_PATH, "error.out"}) {
            Path path = Path.of(name);
            filesBefore.put(path, Files.exists(path) ? read(path) : null);
        }
        Runtime.getRuntime().addShutdownHook(new Thread(TestGame::restoreFiles));
        Globals.objectMapper = new ObjectMapper()
                .enable(JsonParser.Feature.ALLOW_COMMENTS)
                .enable(SerializationFeature.INDENT_OUTPUT);
    }

    /**
     * A new GameLogic with the services of Main, but no window, sound or input.
     */
    public static GameLogic start() {
        GameLogic logic = new GameLogic();
        Globals.logic = logic;
        if (settingsService == null) {
            // One service for the JVM, as Main has one for the game.
            settingsService = FileSettingsService.create();
        }
        Globals.settingsService = settingsService;
        Globals.soundInstructionService = SoundInstructionService.create();
        Globals.persistService = PersistService.create();
        Globals.textReferenceService = new TextReferenceService();
        Globals.quit = () -> {
            throw new IllegalStateException("Globals.quit was called");
        };
        return logic;
    }

    /**
     * As start(), and also the window, the sound and the input, made once per test JVM as Main
     * makes them. Needs a display (Xvfb).
     */
    public static GameLogic startWithWindow() {
        GameLogic logic = start();
        if (renderer == null) {
            renderer = new OpenGLRenderer(Globals.settingsService);
            renderer.init(logic);
            sound = OpenALSound.create(Globals.settingsService.getSettings().baseVolume / 100f,
                    Globals.settingsService.getSettings().musicVolume / 100f);
            input = Input.create(renderer.getWindow(), Globals.settingsService.getSettings().keyMappings);
        }
        Globals.renderer = renderer;
        Globals.sound = sound;
        Globals.input = input;
        return logic;
    }

    private static byte[] read(Path path) {
        try {
            return Files.readAllBytes(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void restoreFiles() {
        filesBefore.forEach((path, bytes) -> {
            try {
                if (bytes == null) {
                    Files.deleteIfExists(path);
                } else {
                    Files.write(path, bytes);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }
}
