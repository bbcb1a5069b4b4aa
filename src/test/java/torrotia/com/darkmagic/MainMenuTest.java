/*
 * Drives the main menu through MenuGame: it opens by itself with the boat as player and its music
 * playing, Continue loads a save written beforehand, the quick menu's Quit game returns to the
 * menu, and the menu's quit option reaches Globals.quit, which TestGame makes throw.
 */
package torrotia.com.darkmagic;

import torrotia.com.darkmagic.core.GameLogic;
import torrotia.com.darkmagic.core.event.global.SaveEvent;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.agent.player.BlueWizard;
import torrotia.com.darkmagic.core.persist.SaveAndLoad;
import torrotia.com.darkmagic.core.matter.agent.npc.Boat;
import torrotia.com.darkmagic.io.input.Input;

import org.junit.jupiter.api.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class MainMenuTest {

    @Test
    void startsOnTheMainMenuWithTheBoatSailing() throws Exception {
        GameLogic logic = MenuGame.start();
        Boat boat = (Boat) logic.getPlayer();
        assertEquals("sundagsmorgon2", Globals.soundInstructionService.getCurrentMusic().orElseThrow().name);
        assertEquals(1, logic.getDialogs().count(), "the menu opens by itself");
        int x = boat.getPosition().getX();
        // press() with no keys only runs ticks, so a changed x shows the boat moves on its own.
        MenuGame.press();
        assertNotEquals(x, boat.getPosition().getX(), "the boat sails behind the menu");

        // Escape is not the quick menu here
        MenuGame.press(Input.InputCode.OPTIONS);
        assertEquals(1, logic.getDialogs().count());
    }

    @Test
    void continueLoadsTheSaveAndQuitGameReturnsToTheMenu() throws Exception {
        TestGame.startWithWindow();
        // SaveEvent writes the save file from a BlueWizard on test/small; the check passed to
        // MenuGame.start then runs before the menu is built, so the menu can offer Continue.
        new SaveEvent().trigger(TestGame.load("test/small").getPlayer());

        GameLogic logic = MenuGame.start(() -> SaveAndLoad.persistHasSave(GlobalConstants.SAVE_FILE_PATH));
        // DOWN then OK picks Continue; the save file is deleted right after so later tests start
        // without it.
        MenuGame.press(Input.InputCode.DOWN, Input.InputCode.OK);
        Files.delete(Path.of(GlobalConstants.SAVE_FILE_PATH));
        assertInstanceOf(BlueWizard.class, logic.getPlayer());
        assertEquals(Point2.of(2, 1), logic.getPlayer().getPosition());

        // the quick menu's "Quit game" (last) brings the main menu back
        MenuGame.press(Input.InputCode.OPTIONS, Input.InputCode.UP, Input.InputCode.OK);
        assertInstanceOf(Boat.class, logic.getPlayer());
        assertEquals(GlobalConstants.MAIN_MENU_LOCATION, logic.getBoard().getPath().orElseThrow());
        assertEquals(1, logic.getDialogs().count());
    }

    @Test
    void quitRunsGlobalsQuit() throws Exception {
        MenuGame.start();
        // UP moves the selection to Quit.
        MenuGame.press(Input.InputCode.UP);
        // TestGame.start sets Globals.quit to throw exactly this IllegalStateException, so the
        // throw shows the menu called it.
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> MenuGame.press(Input.InputCode.OK));
        assertEquals("Globals.quit was called", e.getMessage());
    }
}
