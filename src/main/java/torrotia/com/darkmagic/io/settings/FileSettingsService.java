/*
 * Reads and writes Settings to a file at a fixed path through a shared object mapper. When reading
 * fails, it writes a default Settings to disk and reads that back. create() calls getSettings
 * once, so a missing or unreadable file is replaced with defaults before the service is used.
 */
package torrotia.com.darkmagic.io.settings;

import torrotia.com.darkmagic.GlobalConstants;
import torrotia.com.darkmagic.Globals;

import java.io.File;
import java.io.IOException;

public class FileSettingsService implements SettingsService {

    public static FileSettingsService create() {
        FileSettingsService service = new FileSettingsService();
        // This is a hook to load default settings if errors happen
        service.getSettings();
        return service;
    }

    /**
     * Only setSettings fills this, with the value read back after writing. Until then, every
     * getSettings call reads the file again.
     */
    private Settings loadedSettings;

    @Override
    public Settings getSettings() {
        if (loadedSettings != null) {
            return loadedSettings;
        } else {
            try {
                return getSettingsInner();
            } catch (Exception e) {
                System.out.println("ERROR: Loading settings failed, setting defaults ...");
                // Writes the defaults and reads them back. If the write also fails, setSettings
                // only prints, and this second read throws out of getSettings.
                setDefaultSettings();
                return getSettingsInner();
            }
        }
    }

    private Settings getSettingsInner() {
        File file = getSettingsFile();
        try {
            return Globals.objectMapper.readValue(file, Settings.class);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private File getSettingsFile() {
        return new File(GlobalConstants.SETTINGS_PATH);
    }

    @Override
    public void setSettings(Settings settings) {
        File file = getSettingsFile();
        try {
            Globals.objectMapper.writeValue(file, settings);
            loadedSettings = getSettingsInner();
        } catch (IOException e) {
            System.out.println(("Could not save settings :("));
            e.printStackTrace();
        }
    }

    @Override
    public void setDefaultSettings() {
        setSettings(new Settings());
    }
}
