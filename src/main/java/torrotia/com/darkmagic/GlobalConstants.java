/*
 * Build-wide settings: three flags can be overridden by JVM system properties, and the rest are
 * fixed sizes, paths and rates.
 */
package torrotia.com.darkmagic;

import java.util.Optional;

public class GlobalConstants {

	public static final boolean DISPLAY_FPS = property("display-fps", false);
	public static final boolean DEV_LOGGING_MODE = property("dev-logging", false);
	public static final boolean DEFAULT_FULL_SCREEN = property("default-full-screen", true);
	public static final boolean OBFUSCATE_SAVES = false;
	public static final boolean DEBUG_PRINT_SECTORS = false;

	public static final int SQUARE_PIXEL_SIZE = 64;
	public static final int SQUARE_PIXEL_PADDING = 0;
	public static final int SQUARE_PIXEL_DISTANCE = SQUARE_PIXEL_SIZE + SQUARE_PIXEL_PADDING;
	public static final int FRAME_RADIUS_X = 7;
	public static final int FRAME_RADIUS_Y = 6;
	/**
	 * A radius of 7 gives a diameter of 15 squares, the centre square plus 7 on each side; Y gives
	 * 13.
	 */
	public static final int FRAME_DIAMETER_X = FRAME_RADIUS_X * 2 + 1;
	public static final int FRAME_DIAMETER_Y = FRAME_RADIUS_Y * 2 + 1;
	public static final int EVENT_HORIZON_X = 20;
	public static final int EVENT_HORIZON_Y = 20;

	public static final String GRAPHICS_LOCATION = "graphics/";
	public static final String SOUNDS_LOCATION = "sounds/";

	public static final String MAIN_MENU_LOCATION = "maps/menu/main-menu";
	public static final String SAVE_FILE_PATH = "save.json";
	public static final String SETTINGS_PATH = "settings.json";

	public static final String HAS_SAVE_ID = "$_has_save";

	public static final int TURN_SENSITIVITY = 3;

	/**
	 * GameLoop uses this both as the frame rate and as the number of frames between fps samples.
	 */
	public static final int TARGET_FPS = 35;


	/**
	 * An unset property keeps the default, but any set value other than "true" (case ignored)
	 * gives false, so -Ddefault-full-screen=yes turns full screen off.
	 */
	private static boolean property(String key, boolean defaultValue) {

		return Optional.ofNullable(System.getProperty(key))
				.map(Boolean::valueOf)
				.orElse(defaultValue);
	}
}
