/*
 * A fixed boat sprite that never moves, ignores both interaction and damage, does nothing each
 * tick, and is drawn shifted by a constant pixel offset.
 */
package torrotia.com.darkmagic.core.matter.agent.npc;

import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.matter.Quantity;
import torrotia.com.darkmagic.core.matter.agent.AbstractAgent;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.com.darkmagic.io.graphics.renderinstruction.SimpleInstruction;

import com.fasterxml.jackson.databind.node.ObjectNode;

public class AnchoredBoatEast extends AbstractAgent implements Agent {

    /**
     * A constant value that getRenderOffset returns on every call; nothing changes it.
     */
    private final PixelPoint offset = PixelPoint.of(-64, -50);

    public AnchoredBoatEast(final ObjectNode json, final EventFactory eventFactory, final String id) {
        // Passes Quantity.none to the parent, as Erenja does.
        super(json, eventFactory, id, Quantity.none);
        // The sprite is drawn at the GROUND2 level instead of the interactor level that the other
        // agents here use.
        instructions.add(new SimpleInstruction(StaticSpriteAsset.boat.config, CommonGraphicalZLevels.GROUND2_Z.z, PixelPoint.zero(), 1));
    }

    @Override
    public boolean interact(final Board board, final Agent instigator) {
        // Interaction is refused by always returning false.
        return false;
    }

    @Override
    public Interactor.DamageResult receiveDamage(final CardinalDirection direction, final Board board, final int damage) {
        // Damage has no effect, so the boat can never be destroyed.
        return Interactor.DamageResult.SURVIVE;
    }

    @Override
    protected boolean shouldPersistDestroyed() {
        return false;
    }

    @Override
    public void setStandingAnimation() {
    }

    @Override
    public boolean canMoveTo(final Board board, final Point2 dest, final CardinalDirection direction) {
        // Refuses every destination, so the boat is never moved by its own actions.
        return false;
    }

    @Override
    public boolean isFlying() {
        return false;
    }

    @Override
    public boolean underPlayerControl() {
        return false;
    }

    @Override
    public void everyTick(final Board board) {
    }

    @Override
    public PixelPoint getRenderOffset() {
        return offset;
    }

}
