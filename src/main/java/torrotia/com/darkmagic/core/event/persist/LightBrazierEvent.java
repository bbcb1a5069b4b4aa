package torrotia.com.darkmagic.core.event.persist;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.Point2;

import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Triggers the Brazier or similar to light up when the persist tag is present.
 */
public class LightBrazierEvent extends InteractorGroupEvent {

    public LightBrazierEvent(ObjectNode json) {
        super(json);
    }

    @Override
    public void afterBoardInit(Board board, Point2 position) {
        super.afterBoardInit(board, position);
        // check persist
        if (Globals.persistService.hasOther(this.id)) {
            this.triggerInner(null);
        }
    }
}
