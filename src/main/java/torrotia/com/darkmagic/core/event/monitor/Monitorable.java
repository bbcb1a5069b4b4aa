/*
 * Contract for a tile element a Monitor watches: set up its state, take an id, report its state.
 */
package torrotia.com.darkmagic.core.event.monitor;

import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.Point2;

public interface Monitorable {
    void register(int id, Monitor monitor);
    boolean getState();
    void initState(Board board, Point2 position);
}
