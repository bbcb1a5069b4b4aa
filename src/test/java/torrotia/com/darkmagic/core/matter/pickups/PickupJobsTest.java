/*
 * Walks the player onto one pickup per row of the pickups map with chosen life and kraft. It then
 * checks the stats, the cell and persisted state.
 */
package torrotia.com.darkmagic.core.matter.pickups;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.WorldGame;
import torrotia.com.darkmagic.core.board.Basket;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;
import static torrotia.com.darkmagic.io.input.Input.InputCode.*;

/**
 * Pickup jobs on maps/world/pickups: row y holds one pickup at (2, y), which the player takes by
 * walking E from (1, y). Events "h" heal the player by 1.
 */
class PickupJobsTest {

    private static WorldGame walkOnto(int y, int life, int kraft) {
        WorldGame game = new WorldGame("pickups", 1, y);
        game.player.getLife().setLevel(life);
        game.player.getKraft().setLevel(kraft);
        // Eight ticks of RIGHT make one step from (1, y) to (2, y), followed by 2 more ticks
        // before the checks.
        return game.hold(RIGHT, 8).ticks(2);
    }

    @Test
    void lifeHealsTwoAndStaysForAPlayerAtFullHealth() {
        // At life 6 the Life pickup is left on its cell; from life 3 it heals to 5 and is gone.
        WorldGame full = walkOnto(1, 6, 6);
        assertTrue(full.at(2, 1, Basket::getPickup).isPresent());
        WorldGame game = walkOnto(1, 3, 6);
        assertEquals(5, game.player.getLife().getLevel());
        assertTrue(game.at(2, 1, Basket::getPickup).isEmpty());
    }

    @Test
    void extraLifeRaisesLifeAboveItsMax() {
        // From life 3, the extra life reaches 8.
        assertEquals(8, walkOnto(2, 3, 6).player.getLife().getLevel());
    }

    @Test
    void rechargeAndSuperchargeOverfillKraft() {
        // From kraft 0, recharge gives 12 and supercharge gives 30.
        assertEquals(12, walkOnto(3, 6, 0).player.getKraft().getLevel());
        assertEquals(30, walkOnto(4, 6, 0).player.getKraft().getLevel());
    }

    @Test
    void keyIsKeptForAKeyhole() {
        walkOnto(5, 6, 6);
        assertTrue(Globals.persistService.hasOther("gold"));
    }

    @Test
    void prophecyFiresItsEvent() {
        WorldGame game = walkOnto(6, 3, 6);
        assertEquals(4, game.player.getLife().getLevel());
        assertTrue(game.at(2, 6, Basket::getPickup).isEmpty());
    }

    @Test
    void tomeFiresItsEventOnceItsVisualEnds() {
        WorldGame game = walkOnto(7, 3, 6);
        // Right after the step, life is still 3. It becomes 4 only once the tome's visual is gone,
        // 10 ticks later.
        assertEquals(3, game.player.getLife().getLevel());
        game.ticks(10);
        assertEquals(4, game.player.getLife().getLevel());
        assertTrue(game.at(2, 7, Basket::getVisual).isEmpty());
    }

    @Test
    void checkpointRestoresAndSaves() {
        // From life 1 and kraft 0, the checkpoint leaves 4 and 6, stores "$_first_save" and opens
        // a dialog.
        WorldGame game = walkOnto(8, 1, 0);
        assertEquals(4, game.player.getLife().getLevel());
        assertEquals(6, game.player.getKraft().getLevel());
        assertTrue(Globals.persistService.hasOther("$_first_save"));
        assertTrue(game.logic.getDialogController().hasDialog());
    }
}
