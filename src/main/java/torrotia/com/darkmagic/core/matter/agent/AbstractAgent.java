/*
 * Base class for agents that keeps the state actions manipulate: facing direction, pixel render
 * offset, pinned flag, life, and a list of render instructions whose last entry is the main
 * sprite. Construction takes the id from the JSON or the fallback. If the JSON has an
 * "interactEvent" key, it also builds that event through the EventFactory. Each tick only advances
 * the damage indicator against the main sprite, so subclasses must put at least one instruction in
 * the list before the first tick.
 */
package torrotia.com.darkmagic.core.matter.agent;

import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.event.InteractorEvent;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.matter.AbstractIdPointable;
import torrotia.com.darkmagic.core.matter.Quantity;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractAgent extends AbstractIdPointable implements Agent {
    protected CardinalDirection currentDirection = CardinalDirection.E;
    protected final Quantity life;
    protected DamageIndicator damageIndicator = DamageIndicator.red();
    protected PixelPoint offset = PixelPoint.zero();
    /**
     * setMainRenderInstruction replaces the last element. With an empty list,
     * getMainRenderInstruction, setMainRenderInstruction and everyTick throw
     * IndexOutOfBoundsException.
     */
    protected List<InternalRenderInstruction> instructions = new ArrayList<>(); // main will be indexed last
    /**
     * Stays null when the JSON has no "interactEvent" key.
     */
    protected InteractorEvent interactEvent;
    protected boolean isPinned = false;

    protected AbstractAgent(ObjectNode json, EventFactory eventFactory, String id, Quantity life) {
        super(json, id);
        this.life = life;

        JsonNode eventKey = json.get("interactEvent");
        if (eventKey != null) {
            this.interactEvent = eventFactory.create(eventKey.asText());
        }
    }

    @Override
    abstract public Interactor.DamageResult receiveDamage(CardinalDirection direction, Board board, int damage);

    abstract protected boolean shouldPersistDestroyed();

    @Override
    public boolean shouldPersistPositionInfo() {
        return shouldPersistDestroyed();
    }


    @Override
    public void everyTick(final Board board) {
        // Fetches the main sprite on each tick, so when an action swaps the main instruction, the
        // new one is what gets tinted.
        damageIndicator.step(getMainRenderInstruction());
    }

    @Override
    public void setMainRenderInstruction(final InternalRenderInstruction renderInstruction) {
        instructions.set(instructions.size() - 1, renderInstruction);
    }

    public InternalRenderInstruction getMainRenderInstruction() {
        return instructions.get(instructions.size() - 1);
    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        return instructions;
    }

    @Override
    public Quantity getLife() {
        return life;
    }

    @Override
    public void setPixelOffset(final PixelPoint offset) {
        this.offset = offset;
    }

    @Override
    public PixelPoint getRenderOffset() {
        return offset;
    }

    @Override
    public CardinalDirection getCurrentDirection() {
        return currentDirection;
    }

    @Override
    public void setCurrentDirection(final CardinalDirection currentDirection) {
        this.currentDirection = currentDirection;
    }

    @Override
    abstract public void setStandingAnimation();

    @Override
    public void setIsPinned(final boolean isPinned) {
        this.isPinned = isPinned;
    }

    @Override
    public boolean appearsToBePinned() {
        return isPinned;
    }
}
