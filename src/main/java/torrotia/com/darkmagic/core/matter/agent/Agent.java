/*
 * Interactor that can move, face a direction and be pinned; actions set its main sprite and pixel
 * offset. Concrete agents are built reflectively by fromJson. Unless a subclass overrides them,
 * the defaults give an agent team BRAVO and no kraft or progress.
 */
package torrotia.com.darkmagic.core.matter.agent;

import torrotia.com.avivutil.ReflectBuilder;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.maploader.MapItemFactory;
import torrotia.com.darkmagic.core.matter.Quantity;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;

import com.fasterxml.jackson.databind.node.ObjectNode;

public interface Agent extends Interactor {

    /**
     * The JSON names the class, which must have a constructor taking (ObjectNode, EventFactory,
     * String) in that order.
     */
    static Agent fromJson(final ObjectNode json, final EventFactory eventFactory, final String id) {
        return new ReflectBuilder<Agent>(MapItemFactory.getClassName(json))
                .withConstructorParamClasses(ObjectNode.class, EventFactory.class, String.class)
                .withConstructorParams(json, eventFactory, id)
                .get();
    }

    boolean canMoveTo(Board board, Point2 nextPos, CardinalDirection direction);

    void setMainRenderInstruction(InternalRenderInstruction renderInstruction);
    void setCurrentDirection(CardinalDirection direction);
    CardinalDirection getCurrentDirection();
    void setPixelOffset(PixelPoint offset);

    boolean underPlayerControl();

    default Team getTeam() {
        return Team.BRAVO;
    }

    /**
     * Quantity.none reports level 0 and ignores changes, so actions that spend kraft find none
     * available.
     */
    default Quantity getKraft() {
        return Quantity.none;
    }

    default Quantity getProgress() {
        return Quantity.none;
    }

    void setStandingAnimation();

    void setIsPinned(boolean isPinned);
    boolean appearsToBePinned();

}
