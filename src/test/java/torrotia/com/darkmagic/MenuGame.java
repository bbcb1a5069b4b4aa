package torrotia.com.darkmagic;

import torrotia.com.darkmagic.core.GameLogic;
import torrotia.com.darkmagic.io.graphics.OpenGLRenderer;
import torrotia.com.darkmagic.io.input.Input;

import org.lwjgl.glfw.GLFW;

import java.lang.reflect.Method;

/**
 * Starts the game on its main menu as Main does, and presses keys as GameLoop passes them on.
 */
public class MenuGame {

    /**
     * Runs Main, and once its window is up, asks the window to close as the window manager does.
     */
    public static void main(String[] args) {
        Thread closer = new Thread(() -> {
            while (Globals.quit == null) {
                Thread.onSpinWait();
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            GLFW.glfwSetWindowShouldClose(((OpenGLRenderer) Globals.renderer).getWindow(), true);
        });
        closer.setDaemon(true);
        closer.start();
        Main.main(args);
    }

    /**
     * Runs Main's private setMenu on a game wired as Main wires it, with default settings, until
     * the menu is open.
     */
    public static GameLogic start() throws Exception {
        return start(() -> { });
    }

    /**
     * As start(), running beforeMenu once the services are in Globals, where Main checks the save.
     */
    public static GameLogic start(Runnable beforeMenu) throws Exception {
        GameLogic logic = TestGame.startWithWindow();
        Globals.settingsService.setDefaultSettings();
        beforeMenu.run();
        Method setMenu = Main.class.getDeclaredMethod("setMenu");
        setMenu.setAccessible(true);
        setMenu.invoke(null);
        press();
        return logic;
    }

    /**
     * Each key is pressed and released, then the game runs until the next dialog has shown its
     * text.
     */
    public static void press(Input.InputCode... codes) {
        TestGame.ticks(40);
        for (Input.InputCode code : codes) {
            TestGame.press(code, 40);
        }
    }
}
