/*
 * Immutable snapshot of display, audio, language and key-binding options, with a Builder for
 * making changed copies. Callers read the public final fields. To change a value they call
 * mutate(), set fields on the Builder and call get() for a new Settings, leaving the original
 * untouched.
 */
package torrotia.com.darkmagic.io.settings;

import torrotia.com.darkmagic.GlobalConstants;
import torrotia.com.darkmagic.io.input.Input;

import java.util.Collections;
import java.util.Map;
import java.util.function.Supplier;

public class Settings {

    public enum Language {
        en,
    }

    public final SettingsService.ScreenMode screenMode;
    public final int scale;
    public final int windowWidth;
    public final int windowHeight;
    public final int baseVolume;
    public final int musicVolume;
    public final Language language;
    public final Map<Input.InputCode, Integer> keyMappings;

    /**
     * Defaults are a screen mode from the global full-screen flag, scale 0, an 800 by 650 window,
     * both volumes at 100, English and no key mappings. Collections.emptyMap is immutable, so the
     * mapping must be replaced rather than edited.
     */
    public Settings() {
        this(
                GlobalConstants.DEFAULT_FULL_SCREEN ? SettingsService.ScreenMode.FULL : SettingsService.ScreenMode.WINDOWED,
                0,
                800,
                650,
                100,
                100,
                Language.en,
                Collections.emptyMap()
        );
    }

    /**
     * scale is taken boxed and unboxed on assignment, so a null scale throws NullPointerException
     * here.
     */
    public Settings(SettingsService.ScreenMode screenMode, Integer scale, int windowWidth, int windowHeight, int baseVolume, int musicVolume, Language language, Map<Input.InputCode, Integer> keyMappings) {
        this.screenMode = screenMode;
        this.scale = scale;
        this.windowWidth = windowWidth;
        this.windowHeight = windowHeight;
        this.baseVolume = baseVolume;
        this.musicVolume = musicVolume;
        this.language = language;
        this.keyMappings = keyMappings;
    }

    /**
     * Copies every field into a fresh Builder. The key-mapping map is shared by reference, not
     * copied.
     */
    public Builder mutate() {
        return new Builder().basedOn(this);
    }

    /**
     * Implementing Supplier lets a configured builder be passed to code that expects a
     * Supplier<Settings>. Each get() builds a new instance from the current fields.
     */
    public static final class Builder implements Supplier<Settings> {
        private SettingsService.ScreenMode screenMode;
        private int scale;
        private int windowWidth;
        private int windowHeight;
        private int baseVolume;
        /**
         * musicVolume and language are public, so they can also be set directly without the
         * with-methods.
         */
        public int musicVolume;
        public Language language;
        private Map<Input.InputCode, Integer> keyMappings;

        private Builder basedOn(Settings settings) {
            this.screenMode = settings.screenMode;
            this.scale = settings.scale;
            this.windowHeight = settings.windowHeight;
            this.windowWidth = settings.windowWidth;
            this.baseVolume = settings.baseVolume;
            this.musicVolume = settings.musicVolume;
            this.language = settings.language;
            this.keyMappings = settings.keyMappings;
            return this;
        }

        public Builder withScreenMode(SettingsService.ScreenMode screenMode) {
            this.screenMode = screenMode;
            return this;
        }

        public Builder withScale(int scale) {
            this.scale = scale;
            return this;
        }

        public Builder withWindowWidth(int windowWidth) {
            this.windowWidth = windowWidth;
            return this;
        }

        public Builder withWindowHeight(int windowHeight) {
            this.windowHeight = windowHeight;
            return this;
        }

        public Builder withBaseVolume(int baseVolume) {
            this.baseVolume = baseVolume;
            return this;
        }

        public Builder withMusicVolume(int musicVolume) {
            this.musicVolume = musicVolume;
            return this;
        }

        public Builder withLanguage(Language language) {
            this.language = language;
            return this;
        }

        public Builder withKeyMappings(Map<Input.InputCode, Integer> mappings) {
            this.keyMappings = mappings;
            return this;
        }

        public Settings get() {
            return new Settings(screenMode, scale, windowWidth, windowHeight, baseVolume, musicVolume, language, keyMappings);
        }
    }
}
