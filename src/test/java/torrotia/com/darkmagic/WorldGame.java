package torrotia.com.darkmagic;

import torrotia.com.darkmagic.core.GameLogic;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.agent.player.BlueWizard;
import torrotia.com.darkmagic.io.input.Input;

import java.util.Optional;
import java.util.function.Function;

/**
 * A test map of src/test/resources/maps/world (each imports base.json) loaded by TestGame with a
 * BlueWizard, driven by ticks and key presses in a chain.
 */
public class WorldGame {

    public final GameLogic logic;
    public final BlueWizard player;

    public WorldGame(String map) {
        this(TestGame.load("world/" + map));
    }

    /** Puts the player on (x, y) facing E instead of on the map's spawn. */
    public WorldGame(String map, int x, int y) {
        this(TestGame.load("world/" + map, x, y, CardinalDirection.E));
    }

    private WorldGame(GameLogic logic) {
        this.logic = logic;
        player = (BlueWizard) logic.getPlayer();
    }

    public WorldGame withTeleport() {
        BlueWizard.ProgressFlag.add(player.getProgress(), BlueWizard.ProgressFlag.teleport);
        return this;
    }

    public WorldGame ticks(int n) {
        TestGame.ticks(n);
        return this;
    }

    /** Holds the key for one tick, then lets the game run n more ticks. */
    public WorldGame press(Input.InputCode code, int n) {
        return hold(code, 1).ticks(n);
    }

    /** Holds the key for n ticks; a walk of one tile takes 9, so holding 8 walks exactly one. */
    public WorldGame hold(Input.InputCode code, int n) {
        TestGame.hold(code, n);
        return this;
    }

    public <T> Optional<T> at(int x, int y, Function<Basket, Optional<T>> slot) {
        return logic.getBoard().getBoardData().get(Point2.of(x, y)).flatMap(slot);
    }

    public Point2 pos() {
        return player.getPosition();
    }
}
