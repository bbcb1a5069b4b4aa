package torrotia.com.darkmagic.core.event;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.TestGame;
import torrotia.com.darkmagic.core.GameLogic;
import torrotia.com.darkmagic.core.event.global.LoadMapEvent;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.com.darkmagic.core.matter.agent.player.BlueWizard;
import torrotia.com.darkmagic.io.input.Input;

/**
 * Loads a map of src/test/resources/maps/events as the game does and plays it through GameLogic.
 */
public class EventsHarness {

    public static final String DIR = "src/test/resources/maps/events/";

    /** A fresh game with a BlueWizard placed at the given cell of the named map. */
    public static GameLogic load(String map, int x, int y, CardinalDirection facing) {
        GameLogic logic = TestGame.start();
        return loadInto(logic, map, x, y, facing);
    }

    /** As load, with the window, sound and input that key names need. */
    public static GameLogic loadWithWindow(String map, int x, int y, CardinalDirection facing) {
        return loadInto(TestGame.startWithWindow(), map, x, y, facing);
    }

    public static GameLogic loadInto(GameLogic logic, String map, int x, int y, CardinalDirection facing) {
        BlueWizard player = new BlueWizard();
        logic.setPlayer(player);
        new LoadMapEvent(Point2.of(x, y), facing, DIR + map).trigger(player);
        return logic;
    }

    /** Holds the key until the player has entered the next cell, then lets the move finish. */
    public static void step(Input.InputCode code) {
        GameLogic logic = Globals.logic;
        ControllableAgent player = logic.getPlayer();
        Point2 from = player.getPosition();
        logic.startInput(code);
        for (int i = 0; i < 40 && from.equals(player.getPosition()); i++) {
            logic.oneTick();
        }
        logic.endInput(code);
        ticks(20);
    }

    /** Presses and releases a key. */
    public static void press(Input.InputCode code) {
        Globals.logic.startInput(code);
        Globals.logic.endInput(code);
    }

    public static void ticks(int n) {
        for (int i = 0; i < n; i++) {
            Globals.logic.oneTick();
        }
    }
}
