/*
 * Checks three ways of loading the last checkpoint save: the quick menu's revert entry, Continue
 * on the main menu, and the LOAD_SAVE key. saveAtTheCheckpoint changes the wizard's life, max
 * kraft and progress, walks over region2's checkpoint to save, and then hurts the wizard so it no
 * longer matches the save. assertLoadedBack then expects a new player object at the checkpoint
 * holding the saved values. This shows the state came from the save and was not simply kept.
 */
package torrotia.com.darkmagic.core.event.global;

import torrotia.com.darkmagic.GlobalConstants;
import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.MenuGame;
import torrotia.com.darkmagic.core.GameLogic;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.com.darkmagic.core.matter.agent.player.BlueWizard;
import torrotia.com.darkmagic.core.persist.SaveAndLoad;
import torrotia.com.darkmagic.io.sound.StaticSoundAsset;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;
import static torrotia.com.darkmagic.TestGame.*;
import static torrotia.com.darkmagic.io.input.Input.InputCode.*;

class ContinueAndRevertTest {

    /** Saves at region2's checkpoint (5,3) with life 5 of 6, max kraft 9 and the teleport flag. */
    private static BlueWizard saveAtTheCheckpoint(GameLogic logic) {
        BlueWizard player = inRegion2(logic);
        player.getLife().setLevel(5);
        player.getKraft().setMax(9);
        BlueWizard.ProgressFlag.add(player.getProgress(), BlueWizard.ProgressFlag.teleport);
        walkOverTheCheckpoint();
        // Damage after the save moves the wizard from (5,3) to (6,3) and drops life from 5 to 3,
        // so the live state differs from the saved one.
        player.receiveDamage(CardinalDirection.S, logic.getBoard(), 2);
        assertEquals(Point2.of(6, 3), player.getPosition());
        return player;
    }

    private static void assertLoadedBack(GameLogic logic, BlueWizard before) {
        ControllableAgent player = logic.getPlayer();
        // A different object shows the player was rebuilt from the save.
        assertNotSame(before, player);
        assertEquals(Point2.of(5, 3), player.getPosition());
        assertSame(player, logic.getBoard().get(Point2.of(5, 3), Basket::getAgent).orElseThrow());
        assertEquals(5, player.getLife().getLevel());
        assertEquals(9, player.getKraft().getMax());
        // The saved progress level, with the teleport flag added before saving, reads 3.
        assertEquals(3, player.getProgress().getLevel());
        // The checkpoint pickup at (5,3) stays gone after loading.
        assertTrue(logic.getBoard().get(Point2.of(5, 3), Basket::getPickup).isEmpty());
        assertEquals(REGION2, logic.getSectorManager().getLoader().getRegionName());
    }

    @Test
    void revertToLastCheckpointInTheQuickMenuLoadsTheSave() {
        GameLogic logic = start();
        BlueWizard before = saveAtTheCheckpoint(logic);

        press(OPTIONS, 20);
        // Dialog text comes back without spaces, so the entry reads "Reverttolastcheckpoint".
        assertTrue(dialogText().contains("Reverttolastcheckpoint"));
        press(Y1, 20);

        assertLoadedBack(logic, before);
        // The quick menu closes once the save is loaded.
        assertFalse(logic.getDialogController().hasDialog());
    }

    @Test
    void continueOnTheMainMenuLoadsTheSave() throws Exception {
        // The first game writes the save that the menu game started next reads.
        BlueWizard before = saveAtTheCheckpoint(start());

        // The menu gets a supplier telling whether a save file exists at the save path; with one
        // there, DOWN then OK picks Continue.
        GameLogic logic = MenuGame.start(() -> SaveAndLoad.persistHasSave(GlobalConstants.SAVE_FILE_PATH));
        MenuGame.press(DOWN, OK); // "Continue"

        assertLoadedBack(logic, before);
        // the menu's music fades into region2's
        assertEquals(StaticSoundAsset.sthans.config.name, Globals.soundInstructionService.getNextMusic().orElseThrow().name);
    }

    @Test
    void theLoadSaveKeyLoadsTheSave() {
        GameLogic logic = start();
        BlueWizard before = saveAtTheCheckpoint(logic);

        // The key alone loads the save, with no menu opened.
        press(LOAD_SAVE, 20);

        assertLoadedBack(logic, before);
    }
}
