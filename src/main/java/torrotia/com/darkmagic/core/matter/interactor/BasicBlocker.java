/*
 * Builds a fixed obstacle that agents cannot enter, that cannot be pushed, that ignores damage and
 * interaction, and that has no life. It does nothing each tick. The only thing it does is supply
 * render instructions. These come either from JSON, with an optional shadow, or from a list the
 * caller passes in.
 */
package torrotia.com.darkmagic.core.matter.interactor;

import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.matter.AbstractIdPointable;
import torrotia.com.darkmagic.core.matter.Matter;
import torrotia.com.darkmagic.core.matter.Quantity;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

public class BasicBlocker extends AbstractIdPointable implements SimpleInteractor {

    /**
     * The same list object is handed out by getRenderInstructions on every call.
     */
    private final List<InternalRenderInstruction> instructions;

    public BasicBlocker(ObjectNode json, EventFactory eventFactory, String id) {
        super(json, id);
        this.instructions = InternalRenderInstruction.listFromJson(json);
        // The shadow is placed at index 0 so that it comes before the sprite instructions in the
        // list.
        Matter.getShadowInstruction(json).ifPresent(i -> instructions.add(0, i));
    }

    public BasicBlocker(String id, List<InternalRenderInstruction> instructions) {
        super(id);
        // Keeps the caller's list itself, so the caller's later changes to it also show when the
        // blocker is drawn.
        this.instructions = instructions;
    }

    @Override
    public Interactor.DamageResult receiveDamage(CardinalDirection direction, Board board, int damage) {
        // Never takes damage, so it can only leave the board some other way.
        return Interactor.DamageResult.SURVIVE;
    }

    @Override
    public boolean isOccupyAbleByAgent() {
        // Returns false, so the square stays blocked for agents.
        return false;
    }

    @Override
    public boolean isPushable(Board board, CardinalDirection direction) {
        return false;
    }

    @Override
    public void push(Board board, CardinalDirection direction) {
    }

    @Override
    public void everyTick(Board board) {
    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        return instructions;
    }

    @Override
    public PixelPoint getRenderOffset() {
        return PixelPoint.zero();
    }

    @Override
    public Quantity getLife() {
        return Quantity.none;
    }

    @Override
    public boolean shouldPersistPositionInfo() {
        return false;
    }

    @Override
    public boolean interact(Board board, Agent agent) {
        return false;
    }

    @Override
    public boolean isFlying() {
        return false;
    }
}
