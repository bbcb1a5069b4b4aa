package torrotia.com.darkmagic;

import torrotia.com.darkmagic.core.GameLogic;
import torrotia.com.darkmagic.core.dialog.DialogCharacter;
import torrotia.com.darkmagic.core.dialog.StandardDialog;
import torrotia.com.darkmagic.core.dialog.TextReferenceService;
import torrotia.com.darkmagic.core.event.global.LoadMapEvent;
import torrotia.com.darkmagic.core.event.global.LoadRegionEvent;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.agent.player.BlueWizard;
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
import java.util.stream.Collectors;

/**
 * Wires Globals the way Main does, for tests, and plays Globals.logic as GameLoop does. The files
 * that the game writes in the working directory are put back as they were when the test JVM ends.
 */
public class TestGame {

    public static final String MAPS = "src/test/resources/maps/";
    public static final String REGION2 = "maps/regions/region2";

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

    /** A new game (start()) with a new BlueWizard on the spawn of MAPS + map. */
    public static GameLogic load(String map) {
        return load(start(), map, null, CardinalDirection.E);
    }

    /** A new game (start()) with a new BlueWizard on (x, y) of MAPS + map. */
    public static GameLogic load(String map, int x, int y, CardinalDirection facing) {
        return load(start(), map, Point2.of(x, y), facing);
    }

    /** Loads MAPS + map into the game through LoadMapEvent with a new BlueWizard, on its spawn when at is null. */
    public static GameLogic load(GameLogic logic, String map, Point2 at, CardinalDirection facing) {
        BlueWizard player = new BlueWizard();
        logic.setPlayer(player);
        new LoadMapEvent(at, facing, MAPS + map).trigger(player);
        return logic;
    }

    /** A new BlueWizard standing on region2's spawn (2,3), facing east. */
    public static BlueWizard inRegion2(GameLogic logic) {
        BlueWizard player = new BlueWizard();
        logic.setPlayer(player);
        new LoadRegionEvent(REGION2, null).trigger(player);
        return player;
    }

    /** From region2's spawn, walks over the checkpoint at (5,3), closing "Progress saved!", to (6,3). */
    public static void walkOverTheCheckpoint() {
        press(Input.InputCode.RIGHT, 20);
        press(Input.InputCode.RIGHT, 20);
        press(Input.InputCode.RIGHT, 20);
        press(Input.InputCode.Y1, 20);
        press(Input.InputCode.RIGHT, 20);
    }

    /** Ticks as GameLoop does, handing the sound instructions to the sound when there is one. */
    public static void ticks(int n) {
        for (int i = 0; i < n; i++) {
            Globals.logic.oneTick();
            Globals.logic.getSoundInstructions().filter(s -> Globals.sound != null).forEach(s -> Globals.sound.play(s));
        }
    }

    /** Presses and releases the key as GameLoop passes it on, then runs n ticks. */
    public static void press(Input.InputCode code, int n) {
        Globals.logic.startInput(code);
        Globals.logic.endInput(code);
        ticks(n);
    }

    /** Holds the key for n ticks. */
    public static void hold(Input.InputCode code, int n) {
        Globals.logic.startInput(code);
        ticks(n);
        Globals.logic.endInput(code);
    }

    /**
     * Holds the key until the player has entered the given number of cells (or 100 ticks have
     * passed), then lets go and ticks until the player stands still.
     */
    public static void walk(Input.InputCode code, int cells) {
        enter(code, cells);
        for (int i = 0; i < 100 && Globals.logic.getPlayer().getCurrentAction() != null; i++) {
            ticks(1);
        }
    }

    /** Holds the key until the player has entered the next cell, then lets the move finish in 20 ticks. */
    public static void step(Input.InputCode code) {
        enter(code, 1);
        ticks(20);
    }

    private static void enter(Input.InputCode code, int cells) {
        Globals.logic.startInput(code);
        Point2 last = Globals.logic.getPlayer().getPosition();
        for (int i = 0; i < 100 && cells > 0; i++) {
            ticks(1);
            Point2 now = Globals.logic.getPlayer().getPosition();
            if (now != null && !now.equals(last)) {
                cells--;
                last = now;
            }
        }
        Globals.logic.endInput(code);
    }

    /** The glyphs of every page of the dialog on top, without spaces and line breaks. */
    public static String dialogText() {
        StandardDialog dialog = (StandardDialog) Globals.logic.getDialogs().findFirst().orElseThrow();
        return dialog.getPages().stream()
                .flatMap(p -> p.getInstructions().stream())
                .map(i -> String.valueOf(((DialogCharacter) i).getInstruction().c))
                .collect(Collectors.joining());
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
