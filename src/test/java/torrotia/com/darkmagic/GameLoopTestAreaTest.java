/*
 * Checks that Shift+T, sent through the window's real key callback and then two frames of
 * GameLoop, swaps the player. From a BlueWizard in region2 it loads testregion2 with a new
 * BlueWizard at (2,3) holding every progress flag; from a PurpleMan there it turns back into a
 * BlueWizard on the same cell. Both tests need a display, since they use startWithWindow.
 */
package torrotia.com.darkmagic;

import torrotia.com.darkmagic.core.GameLogic;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.com.darkmagic.core.matter.agent.player.BlueWizard;
import torrotia.com.darkmagic.core.matter.agent.player.PurpleMan;
import torrotia.com.darkmagic.io.graphics.OpenGLRenderer;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWKeyCallbackI;

import static org.junit.jupiter.api.Assertions.*;
import static torrotia.com.darkmagic.TestGame.*;
import static torrotia.com.darkmagic.io.input.Input.InputCode.*;

class GameLoopTestAreaTest {

    @Test
    void shiftTLoadsTheTestAreaAsABlueWizardOfEveryLevel() {
        GameLogic logic = startWithWindow();
        ControllableAgent before = inRegion2(logic);

        shiftTInTheGameLoop(logic);

        BlueWizard wizard = assertInstanceOf(BlueWizard.class, logic.getPlayer());
        assertNotSame(before, wizard);
        for (BlueWizard.ProgressFlag flag : BlueWizard.ProgressFlag.values()) {
            // Each flag is one bit of the progress level, so a zero AND means that flag is unset.
            assertNotEquals(0, wizard.getProgress().getLevel() & flag.val, flag.name());
        }
        assertEquals("maps/regions/testregion2", logic.getSectorManager().getLoader().getRegionName());
        assertEquals(Point2.of(2, 3), wizard.getPosition());
    }

    @Test
    void shiftTAsPurpleManRunsPurpleManEvent() {
        GameLogic logic = startWithWindow();
        inRegion2(logic);
        shiftTInTheGameLoop(logic);
        press(RIGHT, 20);
        press(RIGHT, 20); // onto the test area's PurpleManEvent at (4,3)
        PurpleMan purpleMan = assertInstanceOf(PurpleMan.class, logic.getPlayer());
        assertEquals(Point2.of(4, 3), purpleMan.getPosition());

        shiftTInTheGameLoop(logic);

        BlueWizard wizard = assertInstanceOf(BlueWizard.class, logic.getPlayer());
        // The new wizard must stand on the board where the PurpleMan stood, not only be the
        // player.
        assertSame(wizard, logic.getBoard().get(Point2.of(4, 3), Basket::getAgent).orElseThrow());
        assertEquals("maps/regions/testregion2", logic.getSectorManager().getLoader().getRegionName());
    }

    /** Shift+T pressed on the window's keyboard, then two frames of the game's own loop. */
    private static void shiftTInTheGameLoop(GameLogic logic) {
        long window = ((OpenGLRenderer) Globals.renderer).getWindow();
        // Setting a GLFW callback returns the one it replaces, so setting null fetches the game's
        // key callback and the next line puts it back.
        GLFWKeyCallbackI keys = GLFW.glfwSetKeyCallback(window, null);
        GLFW.glfwSetKeyCallback(window, keys);
        // Both key events reach the game's callback before any frame runs.
        keys.invoke(window, GLFW.GLFW_KEY_T, 0, GLFW.GLFW_PRESS, GLFW.GLFW_MOD_SHIFT);
        keys.invoke(window, GLFW.GLFW_KEY_T, 0, GLFW.GLFW_RELEASE, GLFW.GLFW_MOD_SHIFT);
        // getAndDecrement returns the value before decrementing, so the condition passes for 2 and
        // 1 and fails at 0: start() runs two frames and returns.
        AtomicInteger frames = new AtomicInteger(2);
        new GameLoop(() -> frames.getAndDecrement() > 0, logic, Globals.renderer, Globals.sound, Globals.input).start();
    }
}
