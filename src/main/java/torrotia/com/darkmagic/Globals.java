/*
 * Static holders through which code reaches the game's shared logic and services; Main assigns
 * every field except tickCount during start-up, and until then each reference field reads as null.
 */
package torrotia.com.darkmagic;

import torrotia.com.darkmagic.core.GameLogic;
import torrotia.com.darkmagic.core.dialog.TextReferenceService;
import torrotia.com.darkmagic.core.persist.PersistService;
import torrotia.com.darkmagic.io.graphics.Renderer;
import torrotia.com.darkmagic.io.input.Input;
import torrotia.com.darkmagic.io.settings.SettingsService;
import torrotia.com.darkmagic.io.sound.Sound;
import torrotia.com.darkmagic.io.sound.SoundInstructionService;

import com.fasterxml.jackson.databind.ObjectMapper;

public class Globals {

    public static long tickCount = 0L;

    public static GameLogic logic;
    public static SettingsService settingsService = null;
    public static SoundInstructionService soundInstructionService = null;
    public static PersistService persistService = null;
    public static TextReferenceService textReferenceService = null;
    public static Renderer renderer;
    public static Sound sound;
    public static Input input;
    public static Runnable quit;
    /**
     * Set first in Main, before any service is created, with comment parsing and indented output
     * enabled.
     */
    public static ObjectMapper objectMapper;
}
