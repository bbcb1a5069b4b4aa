/*
 * Walks the player onto the region 2 checkpoint starting from a fresh save file. It checks that
 * the pickup is taken, checks the save's region, x and life, and checks that the saved message
 * shows only on the first save.
 */
package torrotia.com.darkmagic.core.matter.pickups;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.GameLogic;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.event.global.SaveEvent;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.agent.player.BlueWizard;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;
import static torrotia.com.darkmagic.TestGame.*;
import static torrotia.com.darkmagic.io.input.Input.InputCode.*;

class CheckpointTest {

    @Test
    void walkingOntoTheCheckpointWritesTheSaveAndSaysSoOnlyTheFirstTime() throws Exception {
        GameLogic logic = start();
        // save.json is deleted so that this walk makes the first save.
        Files.deleteIfExists(Path.of("save.json"));
        BlueWizard player = inRegion2(logic);
        player.getLife().setLevel(3);

        press(RIGHT, 20);
        press(RIGHT, 20);
        press(RIGHT, 20);

        assertEquals(Point2.of(5, 3), player.getPosition());
        assertTrue(logic.getBoard().get(Point2.of(5, 3), Basket::getPickup).isEmpty());
        assertEquals("Progresssaved!", dialogText());
        JsonNode save = Globals.objectMapper.readTree(new File("save.json"));
        assertEquals(REGION2, save.get("region").asText());
        assertEquals(5, save.get("position").get("x").asInt());
        // Life set to 3 is saved as 4 after the checkpoint.
        assertEquals(4, save.get("life").asInt());

        press(Y1, 20);
        assertFalse(logic.getDialogController().hasDialog());
        // After Y1 closes the dialog, a SaveEvent fired by hand opens no dialog.
        new SaveEvent().trigger(player);
        assertFalse(logic.getDialogController().hasDialog());
    }
}
