package torrotia.com.darkmagic;

import torrotia.com.darkmagic.core.GameLogic;
import torrotia.com.darkmagic.core.event.global.LoadMapEvent;
import torrotia.com.darkmagic.core.matter.agent.player.BlueWizard;
import torrotia.com.darkmagic.io.input.Input;

/**
 * Loads a map of src/test/resources/maps/fixes5 with a new player, as the game loads a map.
 */
public class Fixes5 {

    public static BlueWizard load(String name) {
        GameLogic logic = TestGame.start();
        BlueWizard player = new BlueWizard();
        logic.setPlayer(player);
        new LoadMapEvent("src/test/resources/maps/fixes5/" + name).trigger(player);
        return player;
    }

    /** Ticks as GameLoop does, handing the sound instructions to the sound when there is one. */
    public static void ticks(int count) {
        for (int i = 0; i < count; i++) {
            Globals.logic.oneTick();
            Globals.logic.getSoundInstructions().filter(s -> Globals.sound != null).forEach(s -> Globals.sound.play(s));
        }
    }

    /** Presses the key for one tick, then releases it and ticks until the player is idle. */
    public static void press(Input.InputCode code) {
        Globals.logic.startInput(code);
        ticks(1);
        Globals.logic.endInput(code);
        for (int i = 0; i < 100 && Globals.logic.getPlayer().getCurrentAction() != null; i++) {
            ticks(1);
        }
    }
}
