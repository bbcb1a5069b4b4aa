package torrotia.com.darkmagic;

import torrotia.com.darkmagic.core.GameLogic;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.event.global.LoadMapEvent;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.agent.player.BlueWizard;
import torrotia.com.darkmagic.io.input.Input;

import java.util.Optional;
import java.util.function.Function;

/**
 * Loads a test map of src/test/resources/maps/world (each imports base.json) as the game does,
 * with a BlueWizard on its spawn, and drives it by ticks and key presses.
 */
public class WorldGame {

    public final GameLogic logic = TestGame.start();
    public final BlueWizard player = new BlueWizard();

    public WorldGame(String map) {
        logic.setPlayer(player);
        new LoadMapEvent("src/test/resources/maps/world/" + map).trigger(player);
    }

    /** Puts the player on (x, y) facing E instead of on the map's spawn. */
    public WorldGame(String map, int x, int y) {
        logic.setPlayer(player);
        new LoadMapEvent(Point2.of(x, y), CardinalDirection.E, "src/test/resources/maps/world/" + map).trigger(player);
    }

    public WorldGame withTeleport() {
        BlueWizard.ProgressFlag.add(player.getProgress(), BlueWizard.ProgressFlag.teleport);
        return this;
    }

    public WorldGame ticks(int n) {
        for (int i = 0; i < n; i++) {
            logic.oneTick();
        }
        return this;
    }

    /** Holds the key for one tick, then lets the game run n more ticks. */
    public WorldGame press(Input.InputCode code, int n) {
        logic.startInput(code);
        logic.oneTick();
        logic.endInput(code);
        return ticks(n);
    }

    /** Holds the key for n ticks; a walk of one tile takes 9, so holding 8 walks exactly one. */
    public WorldGame hold(Input.InputCode code, int n) {
        logic.startInput(code);
        ticks(n);
        logic.endInput(code);
        return this;
    }

    public <T> Optional<T> at(int x, int y, Function<Basket, Optional<T>> slot) {
        return logic.getBoard().getBoardData().get(Point2.of(x, y)).flatMap(slot);
    }

    public Point2 pos() {
        return player.getPosition();
    }
}
