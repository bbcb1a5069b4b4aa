/*
 * Drives the main menu from New game through character selection. The player starts as a
 * CharacterSelector at (1,1) and moves between looks. On confirming, it becomes a BlueWizard at
 * (2,3) in region2, wearing the chosen look, and that region's music plays. The test also checks
 * that the $game-instructions reference resolves to text.
 */
package torrotia.com.darkmagic.core.event.global;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.MenuGame;
import torrotia.com.darkmagic.core.GameLogic;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.agent.player.BlueWizard;
import torrotia.com.darkmagic.io.graphics.asset.SpriteAsset;
import torrotia.com.darkmagic.io.input.Input;
import torrotia.com.darkmagic.io.sound.StaticSoundAsset;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class CharacterSelectionTriggerEventTest {

    @Test
    void newGameGivesTheChosenLookStandingInRegion2WithMusic() throws Exception {
        GameLogic logic = MenuGame.start();
        MenuGame.press(Input.InputCode.OK); // "New game"
        assertInstanceOf(CharacterSelectionTriggerEvent.CharacterSelector.class, logic.getPlayer());
        assertEquals(Point2.of(1, 1), logic.getPlayer().getPosition());
        // The first line must differ from the key itself, which shows the reference resolved to
        // text.
        assertNotEquals("$game-instructions", Globals.textReferenceService.get("$game-instructions").get(0));

        // Right, right, left nets one step right, so the selector stands on (2,1).
        MenuGame.press(Input.InputCode.RIGHT, Input.InputCode.RIGHT, Input.InputCode.LEFT, Input.InputCode.UP);
        assertEquals(Point2.of(2, 1), logic.getPlayer().getPosition());
        // The sprite of the look on (2,1) is kept so the wizard's sprite can be compared with it
        // by identity.
        SpriteAsset chosen = logic.getBoard().get(Point2.of(2, 1), Basket::getSimpleInteractor).orElseThrow()
                .getRenderInstructions().get(0).getAsset();
        // Y1 is started and ended directly on the logic, not through MenuGame.press.
        logic.startInput(Input.InputCode.Y1);
        logic.endInput(Input.InputCode.Y1);
        // After Y1, the cell east of the chosen look holds no interactor.
        assertTrue(logic.getBoard().get(Point2.of(3, 1), Basket::getSimpleInteractor).isEmpty());
        MenuGame.press();

        BlueWizard wizard = assertInstanceOf(BlueWizard.class, logic.getPlayer());
        // The wizard must hold the very asset object taken from the selection cell.
        assertSame(chosen, wizard.getMainRenderInstruction().getAsset());
        assertEquals("maps/regions/region2", logic.getSectorManager().getLoader().getRegionName());
        assertEquals(Point2.of(2, 3), wizard.getPosition());
        assertSame(wizard, logic.getBoard().get(Point2.of(2, 3), Basket::getAgent).orElseThrow());
        // The current music is matched to sthans by its config name.
        assertEquals(StaticSoundAsset.sthans.config.name, Globals.soundInstructionService.getCurrentMusic().orElseThrow().name);
    }
}
