package torrotia.com.darkmagic.core.event.global.settings;

import torrotia.com.darkmagic.GlobalConstants;
import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.MenuGame;
import torrotia.com.darkmagic.io.graphics.OpenGLRenderer;
import torrotia.com.darkmagic.io.input.Input;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFWKeyCallback;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.glfw.GLFW.*;
import static torrotia.com.darkmagic.io.input.Input.InputCode.*;

/**
 * The main menu has New game, Settings and Quit; Settings has key bindings, volume, music volume,
 * scale and screen mode, in that order.
 */
class SettingsMenuTest {

    @Test
    void volumesAreSavedAndSetOnTheSound() throws Exception {
        MenuGame.start();
        // 100% is preselected; one up is 50%
        MenuGame.press(DOWN, OK, DOWN, OK, UP, OK);
        assertEquals(50, saved().get("baseVolume").asInt());
        assertEquals(0.5f, Globals.sound.getMasterVolume());

        MenuGame.press(DOWN, OK, DOWN, DOWN, OK, UP, UP, OK);
        assertEquals(0, saved().get("musicVolume").asInt());
        Field musicVolume = Globals.sound.getClass().getDeclaredField("musicVolume");
        musicVolume.setAccessible(true);
        assertEquals(0f, musicVolume.get(Globals.sound));
    }

    @Test
    void scaleAndScreenModeAreSavedAndSetOnTheRenderer() throws Exception {
        MenuGame.start();
        long window = ((OpenGLRenderer) Globals.renderer).getWindow();
        MenuGame.press(DOWN, OK, UP, UP, OK, DOWN, DOWN, OK);
        assertEquals(2, saved().get("scale").asInt());
        assertEquals(2, Globals.renderer.getScale());

        // full screen is the default and preselected
        MenuGame.press(DOWN, OK, UP, OK, DOWN, OK);
        assertEquals("WINDOWED", saved().get("screenMode").asText());
        assertEquals(0L, glfwGetWindowMonitor(window));
        MenuGame.press(DOWN, OK, UP, OK, UP, OK);
        assertEquals("FULL", saved().get("screenMode").asText());
        assertNotEquals(0L, glfwGetWindowMonitor(window));
    }

    @Test
    void aKeyBindingIsSetSavedAndReset() throws Exception {
        MenuGame.start();
        // Settings, Key bindings, "Move up/north"
        MenuGame.press(DOWN, OK, OK, OK);
        pressRawKey(GLFW_KEY_W);
        // accept, then Save (second from the end)
        MenuGame.press(OK, UP, UP, OK);
        assertEquals(GLFW_KEY_W, Globals.input.getRawKey(Input.InputCode.UP));
        assertEquals(GLFW_KEY_W, saved().get("keyMappings").get("UP").asInt());

        // Reset to default (third from the end)
        MenuGame.press(DOWN, OK, OK, UP, UP, UP, OK);
        assertEquals(GLFW_KEY_UP, Globals.input.getRawKey(Input.InputCode.UP));
        assertTrue(saved().get("keyMappings").isEmpty());
    }

    private static JsonNode saved() throws Exception {
        return Globals.objectMapper.readTree(new File(GlobalConstants.SETTINGS_PATH));
    }

    /**
     * Hands a key press to the window's key callback, as GLFW does while polling events.
     */
    private static void pressRawKey(int key) {
        long window = ((OpenGLRenderer) Globals.renderer).getWindow();
        GLFWKeyCallback callback = glfwSetKeyCallback(window, null);
        glfwSetKeyCallback(window, callback);
        callback.invoke(window, key, 0, GLFW_PRESS, 0);
    }
}
