package torrotia.com.darkmagic;

import torrotia.com.darkmagic.core.GameLogic;
import torrotia.com.darkmagic.core.matter.agent.npc.Boat;
import torrotia.com.darkmagic.io.input.Input;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class MainMenuTest {

    @Test
    void startsOnTheMainMenuWithTheBoatSailing() throws Exception {
        GameLogic logic = MenuGame.start();
        Boat boat = (Boat) logic.getPlayer();
        assertEquals("sundagsmorgon2", Globals.soundInstructionService.getCurrentMusic().orElseThrow().name);
        assertEquals(1, logic.getDialogs().count(), "the menu opens by itself");
        int x = boat.getPosition().getX();
        MenuGame.press(logic);
        assertNotEquals(x, boat.getPosition().getX(), "the boat sails behind the menu");

        // Escape is not the quick menu here
        MenuGame.press(logic, Input.InputCode.OPTIONS);
        assertEquals(1, logic.getDialogs().count());
    }

    @Test
    void quitRunsGlobalsQuit() throws Exception {
        GameLogic logic = MenuGame.start();
        MenuGame.press(logic, Input.InputCode.UP);
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> MenuGame.press(logic, Input.InputCode.OK));
        assertEquals("Globals.quit was called", e.getMessage());
    }
}
