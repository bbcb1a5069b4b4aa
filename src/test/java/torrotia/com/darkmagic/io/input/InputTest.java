/*
 * Drives the game through real GLFW key events. type fetches the window's installed key callback,
 * feeds it a press and then a release, and polls Globals.input after each so the game logic sees
 * them. The tests cover moving with a default arrow key, rebinding an action in the key settings
 * dialog and saving it, and showing a code that has no key in dialog text. After each test the
 * input mappings and the saved key mappings are cleared, so a rebinding cannot leak into later
 * tests.
 */
package torrotia.com.darkmagic.io.input;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.TestGame;
import torrotia.com.darkmagic.core.dialog.DialogCharacter;
import torrotia.com.darkmagic.core.dialog.fonts.FontInstructionSet;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.agent.action.LaunchProjectileAction;
import torrotia.com.darkmagic.core.matter.agent.player.BlueWizard;
import torrotia.com.darkmagic.io.graphics.OpenGLRenderer;
import torrotia.com.darkmagic.io.graphics.PixelPoint;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWKeyCallback;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class InputTest {

    private BlueWizard player;

    @BeforeEach
    void load() {
        TestGame.startWithWindow();
        player = (BlueWizard) TestGame.load("fixes5/keys").getPlayer();
    }

    @AfterEach
    void resetKeys() {
        Globals.input.resetMappings();
        Globals.settingsService.setSettings(Globals.settingsService.getSettings().mutate().withKeyMappings(Map.of()).get());
    }

    /** Sends a key press and release through the window's key callback, then polls as GameLoop does. */
    private static void type(int key) {
        long window = ((OpenGLRenderer) Globals.renderer).getWindow();
        // Setting a GLFW callback returns the previous one. Setting null and then restoring it
        // reads the current callback without losing it.
        GLFWKeyCallback callback = GLFW.glfwSetKeyCallback(window, null);
        GLFW.glfwSetKeyCallback(window, callback);
        callback.invoke(window, key, 0, GLFW.GLFW_PRESS, 0);
        // Polling between press and release lets the game see the press before the key goes up.
        Globals.input.poll(Globals.logic::startInput, Globals.logic::endInput);
        callback.invoke(window, key, 0, GLFW.GLFW_RELEASE, 0);
        Globals.input.poll(Globals.logic::startInput, Globals.logic::endInput);
    }

    @Test
    void theDefaultArrowKeyMovesThePlayer() {
        type(GLFW.GLFW_KEY_RIGHT);
        // Twelve ticks let the one-cell step east finish.
        TestGame.ticks(12);
        assertEquals(Point2.of(2, 1), player.getPosition());
    }

    @Test
    void aKeyIsReboundInTheKeySettingsAndSaved() {
        type(GLFW.GLFW_KEY_RIGHT);
        TestGame.ticks(12);
        type(GLFW.GLFW_KEY_RIGHT);
        TestGame.ticks(12);
        // The walk brings up the key settings dialog. The Down and Enter counts depend on where
        // the entries sit in it, so Q ends up bound to A1.
        for (int i = 0; i < 4; i++) {
            type(GLFW.GLFW_KEY_DOWN);
        }
        type(GLFW.GLFW_KEY_ENTER);
        type(GLFW.GLFW_KEY_Q);
        TestGame.ticks(1);
        type(GLFW.GLFW_KEY_ENTER);
        for (int i = 0; i < 5; i++) {
            type(GLFW.GLFW_KEY_DOWN);
        }
        type(GLFW.GLFW_KEY_ENTER);

        assertFalse(Globals.logic.getDialogController().hasDialog());
        // Only the changed binding, A1 to Q, is stored in the settings, and the dialog has closed
        // by then.
        assertEquals(Map.of(Input.InputCode.A1, GLFW.GLFW_KEY_Q), Globals.settingsService.getSettings().keyMappings);
        type(GLFW.GLFW_KEY_Q);
        // Q now starts A1's projectile launch, so the new mapping is live in Input as well as
        // saved.
        assertInstanceOf(LaunchProjectileAction.class, player.getCurrentAction());
    }

    @Test
    void aCodeWithNoKeyIsShownAsAQuestionMark() {
        // The markup between the bars refers to an input code with no key bound, and its first
        // glyph comes out as '?'.
        var glyphs = DialogCharacter.fromString(FontInstructionSet.normal(), "|kY2|", PixelPoint.zero(), 200);
        assertEquals('?', ((DialogCharacter) glyphs.get(0)).getInstruction().c);
    }
}
