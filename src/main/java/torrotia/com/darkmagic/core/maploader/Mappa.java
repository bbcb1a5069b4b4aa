/*
 * Pairs a populated grid with the item factory that built it, keeping its suppliers, event
 * factory, music and text reachable.
 */
package torrotia.com.darkmagic.core.maploader;

import torrotia.com.darkmagic.core.board.Grid;

public class Mappa {

    private final Grid grid;
    private final MapItemFactory factory;

    public Mappa(Grid grid, MapItemFactory factory) {
        this.grid = grid;
        this.factory = factory;
    }

    public Grid getGrid() {
        return grid;
    }

    public MapItemFactory getFactory() {
        return factory;
    }

}
