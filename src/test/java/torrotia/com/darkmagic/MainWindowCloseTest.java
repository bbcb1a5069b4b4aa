/*
 * Runs MenuGame.main in a child JVM on the test classpath. Its closer thread asks the window to
 * close a second after the game is up, and the test checks that the process exits with 0 within 60
 * seconds and has saved the screen size as the window size in the settings file.
 */
package torrotia.com.darkmagic;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFWVidMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.glfw.GLFW.*;

class MainWindowCloseTest {

    @Test
    void closingTheWindowEndsTheGameAndSavesTheWindowSize() throws Exception {
        // Brings GLFW up in this JVM before glfwGetVideoMode reads the primary monitor.
        TestGame.startWithWindow();
        GLFWVidMode screen = glfwGetVideoMode(glfwGetPrimaryMonitor());
        // No settings: the game starts full screen, so it saves the screen size
        Files.deleteIfExists(Path.of(GlobalConstants.SETTINGS_PATH));

        Process game = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Ddev-logging=true", "-cp", System.getProperty("java.class.path"), MenuGame.class.getName())
                .inheritIO().start();

        boolean ended = game.waitFor(60, TimeUnit.SECONDS);
        // Kills the child if it is still running after the wait, so a hung game does not outlive
        // the test.
        game.destroyForcibly();
        assertTrue(ended, "the game loop ends");
        assertEquals(0, game.exitValue());
        JsonNode settings = Globals.objectMapper.readTree(new File(GlobalConstants.SETTINGS_PATH));
        assertEquals(screen.width(), settings.get("windowWidth").asInt());
        assertEquals(screen.height(), settings.get("windowHeight").asInt());
    }
}
