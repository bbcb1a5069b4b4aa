/*
 * Saves the game to a temporary JSON file after the player has taken a pickup, then loads it back
 * into the same GameLogic. It checks that the player's cell and the pickup's absence both survive
 * the round trip.
 */
package torrotia.com.darkmagic.core.persist;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.TestGame;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.io.input.Input;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class StandaloneMapSaveTest {

    @Test
    void aPickupTakenBeforeSavingStaysGoneAfterLoading(@TempDir Path dir) {
        String path = dir.resolve("save.json").toString();
        var player = TestGame.load("fixes5/pickup").getPlayer();
        TestGame.walk(Input.InputCode.RIGHT, 1);
        // Two single steps end on (3,1), passing over (2,1), where the pickup lay.
        TestGame.walk(Input.InputCode.RIGHT, 1);
        assertEquals(Point2.of(3, 1), player.getPosition());
        SaveAndLoad.save(Globals.logic, Globals.persistService, path, player);

        SaveAndLoad.load(Globals.logic, Globals.persistService, path);

        // The player is looked up again, not through the earlier reference, so the check reads
        // whatever player the load put in place.
        assertEquals(Point2.of(3, 1), Globals.logic.getPlayer().getPosition());
        assertTrue(Globals.logic.getBoard().get(Point2.of(2, 1), Basket::getPickup).isEmpty());
    }
}
