package torrotia.com.darkmagic;

import torrotia.com.darkmagic.core.GameLogic;
import torrotia.com.darkmagic.core.matter.agent.npc.Boat;
import torrotia.com.darkmagic.io.input.Input;

import org.junit.jupiter.api.Test;

import java.lang.reflect.Method;

import static org.junit.jupiter.api.Assertions.*;

class MainMenuTest {

    /**
     * Runs Main's private setMenu on a game wired as Main wires it.
     */
    static GameLogic startOnMenu() throws Exception {
        GameLogic logic = TestGame.startWithWindow();
        Method setMenu = Main.class.getDeclaredMethod("setMenu");
        setMenu.setAccessible(true);
        setMenu.invoke(null);
        press(logic);
        return logic;
    }

    /**
     * Each key is pressed and released as GameLoop does, then the game runs until the next dialog
     * has shown its text.
     */
    static void press(GameLogic logic, Input.InputCode... codes) {
        for (int i = 0; i < 40; i++) {
            logic.oneTick();
        }
        for (Input.InputCode code : codes) {
            logic.startInput(code);
            logic.endInput(code);
            press(logic);
        }
    }

    @Test
    void startsOnTheMainMenuWithTheBoatSailing() throws Exception {
        GameLogic logic = startOnMenu();
        Boat boat = (Boat) logic.getPlayer();
        assertEquals("sundagsmorgon2", Globals.soundInstructionService.getCurrentMusic().orElseThrow().name);
        assertEquals(1, logic.getDialogs().count(), "the menu opens by itself");
        int x = boat.getPosition().getX();
        press(logic);
        assertNotEquals(x, boat.getPosition().getX(), "the boat sails behind the menu");

        // Escape is not the quick menu here, and the menu reopens after it is closed
        logic.startInput(Input.InputCode.OPTIONS);
        logic.oneTick();
        assertEquals(1, logic.getDialogs().count());
    }

    @Test
    void quitRunsGlobalsQuit() throws Exception {
        GameLogic logic = startOnMenu();
        press(logic, Input.InputCode.UP);
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> press(logic, Input.InputCode.OK));
        assertEquals("Globals.quit was called", e.getMessage());
    }
}
