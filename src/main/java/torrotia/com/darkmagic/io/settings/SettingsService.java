/*
 * Contract for reading, replacing and resetting the game's Settings, plus the two screen modes.
 */
package torrotia.com.darkmagic.io.settings;

public interface SettingsService {

    enum ScreenMode {
        FULL,
        WINDOWED,
    }

    Settings getSettings();

    void setSettings(Settings settings);

    void setDefaultSettings();

}
