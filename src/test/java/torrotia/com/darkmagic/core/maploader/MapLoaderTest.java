/*
 * Loads small test maps through TestGame and MapLoader and checks the result. It covers the player
 * on its spawn cell and facing, closed and open custom terrain, and different ids for an imported
 * and a local interactor of one class. It also checks that a map that cannot be read raises an
 * IllegalStateException naming it.
 */
package torrotia.com.darkmagic.core.maploader;

import torrotia.com.darkmagic.TestGame;
import torrotia.com.darkmagic.core.GameLogic;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.terrain.CustomClosedTerrain;
import torrotia.com.darkmagic.core.matter.terrain.CustomOpenTerrain;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class MapLoaderTest {

    @Test
    void loadsASmallMapWithItsPlayerOnTheSpawn() {
        GameLogic logic = TestGame.load("test/small");
        var player = logic.getPlayer();

        assertEquals(Point2.of(2, 1), player.getPosition());
        assertEquals(CardinalDirection.E, player.getCurrentDirection());
        assertInstanceOf(CustomClosedTerrain.class, logic.getBoard().getTerrain(Point2.of(0, 0)).orElseThrow());
        assertInstanceOf(CustomOpenTerrain.class, logic.getBoard().getTerrain(Point2.of(1, 1)).orElseThrow());
        // One tick checks that the loaded board runs without throwing.
        logic.oneTick();
    }

    @Test
    void importedAndLocalItemsOfOneClassGetDifferentIds() {
        GameLogic logic = TestGame.load("test/imports");

        String imported = logic.getBoard().get(Point2.of(1, 1), Basket::getSimpleInteractor).orElseThrow().getId();
        String local = logic.getBoard().get(Point2.of(2, 1), Basket::getSimpleInteractor).orElseThrow().getId();
        assertNotEquals(imported, local);
    }

    @Test
    void namesTheMapWhenALineIsBroken() {
        // TestGame.start runs before the loader is built directly, outside any map load.
        TestGame.start();
        IllegalStateException e = assertThrows(IllegalStateException.class,
                () -> new MapLoader("src/test/resources/maps/test/missing", Point2.zero()).get());
        // The message holds "missing", the map's name, so a broken map can be traced.
        assertTrue(e.getMessage().contains("missing"));
    }
}
