package torrotia.com.darkmagic;

import torrotia.com.darkmagic.core.GameLogic;
import torrotia.com.darkmagic.core.event.global.LoadMapEvent;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.agent.player.BlueWizard;
import torrotia.com.darkmagic.io.input.Input;

/**
 * Test wiring for the fixes6 tests: loads a map of src/test/resources/maps/fixes6 with a
 * BlueWizard player as the game does, and ticks and walks through GameLogic.
 */
public class Fixes6 {

    public static final String MAPS = "src/test/resources/maps/fixes6/";

    public static GameLogic load(String map) {
        GameLogic logic = TestGame.start();
        BlueWizard player = new BlueWizard();
        logic.setPlayer(player);
        new LoadMapEvent(MAPS + map).trigger(player);
        return logic;
    }

    public static void ticks(GameLogic logic, int n) {
        for (int i = 0; i < n; i++) {
            logic.oneTick();
        }
    }

    /**
     * Holds the key until the player has entered the given number of cells (or 100 ticks have
     * passed), then lets go and ticks until the player stands still.
     */
    public static void walk(GameLogic logic, Input.InputCode key, int cells) {
        logic.startInput(key);
        Point2 last = logic.getPlayer().getPosition();
        for (int i = 0; i < 100 && cells > 0; i++) {
            logic.oneTick();
            Point2 now = logic.getPlayer().getPosition();
            if (now != null && !now.equals(last)) {
                cells--;
                last = now;
            }
        }
        logic.endInput(key);
        for (int i = 0; i < 100 && logic.getPlayer().getCurrentAction() != null; i++) {
            logic.oneTick();
        }
    }
}
