/*
 * Builds a configurable map object from JSON. The JSON sets its sprites and shadow, whether agents
 * may enter it, its life, and the events fired on interaction and on destruction. receiveDamage
 * lowers life, plays the red damage flash on hits it survives, and on death fires the destroy
 * event, clears the object from the board and records the destruction. everyTick moves the flash
 * forward, and afterBoardInit passes the board and the object's position to both events. The
 * position is written to storage, and isPristine tracks whether the object has been hit or moved
 * since it was first placed.
 */
package torrotia.com.darkmagic.core.matter.interactor;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.event.InteractorEvent;
import torrotia.com.darkmagic.core.event.persist.StandardDialogEvent;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.matter.AbstractIdPointable;
import torrotia.com.darkmagic.core.matter.Matter;
import torrotia.com.darkmagic.core.matter.Quantity;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.agent.DamageIndicator;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Optional;

public class BasicInteractor extends AbstractIdPointable implements SimpleInteractor {

    private final List<InternalRenderInstruction> instructions;
    /**
     * Starts at -1 and changes only if the JSON has a "life" key. While isBelowZero holds,
     * receiveDamage returns SURVIVE without changing anything, so a level that reads as below zero
     * makes the object immune to damage.
     */
    private final Quantity life = new Quantity(-1);
    private final boolean passable;
    private final InteractorEvent interactEvent;
    private final InteractorEvent destroyEvent;
    /**
     * A red flash, started by surviving hits and moved forward in everyTick.
     */
    private final DamageIndicator damageIndicator = DamageIndicator.red();
    /**
     * Cleared by any positive damage, or by any move after a position has already been set.
     */
    private boolean isPristine = true;

    public BasicInteractor(ObjectNode json, EventFactory eventFactory, String id) {
        super(json, id);
        this.instructions = InternalRenderInstruction.listFromJson(json);
        Matter.getShadowInstruction(json).ifPresent(i -> instructions.add(0, i));
        // The "passable" key must be present. ObjectNode.get returns null for a missing key, so
        // asBoolean would be called on null.
        this.passable = json.get("passable").asBoolean();
        // When there is a "life" key, its integer value replaces the starting -1.
        Optional.ofNullable(json.get("life")).map(JsonNode::asInt).ifPresent(life::setLevel);

        // An "interactEvent" key wins over "tidbit". With neither, the event is null and interact
        // returns false.
        this.interactEvent = Optional.ofNullable(json.get("interactEvent")).map(JsonNode::asText)
                .map(eventFactory::create)
                .or(() -> Optional.ofNullable(json.get("tidbit"))
                        .map((ref) -> Globals.textReferenceService.get(ref.asText()))
                        .map(StandardDialogEvent::new))
                .orElse(null);
        // Optional. When there is no "destroyEvent" key, nothing fires on death.
        this.destroyEvent = Optional.ofNullable(json.get("destroyEvent"))
                .map(JsonNode::asText)
                .map(eventFactory::create)
                .orElse(null);
    }

    @Override
    public Interactor.DamageResult receiveDamage(CardinalDirection direction, Board board, int damage) {
        // An object already below zero is left as it is, so a second hit cannot fire the destroy
        // event or clear the square again.
        if (life.isBelowZero()) return Interactor.DamageResult.SURVIVE;
        life.decrease(damage);
        isPristine = isPristine && damage <= 0;
        // The death steps run in order. First the destroy event fires with this object, then the
        // simple interactor is cleared from its square, and last the destruction is recorded.
        if (life.isBelowZero()) {
            Optional.ofNullable(destroyEvent).ifPresent(ev -> ev.trigger(this));
            board.clear(getPosition(), Basket::clearSimpleInteractor);
            persistDestroyed();
            return Interactor.DamageResult.DEATH;
        } else {
            // Zero or negative damage leaves the object unchanged in look and keeps it pristine.
            if (damage > 0) {
                isPristine = false;
                damageIndicator.start();
            }
            return Interactor.DamageResult.SURVIVE;
        }
    }

    @Override
    public boolean isOccupyAbleByAgent() {
        return passable;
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
        // Passes the indicator a fresh array copy of the instructions on every tick.
        damageIndicator.step(instructions.toArray(InternalRenderInstruction[]::new));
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
        return life;
    }

    @Override
    public boolean shouldPersistPositionInfo() {
        // Returns true, so this object's position is stored, unlike blockers and bushes.
        return true;
    }

    @Override
    public void setPosition(Point2 point) {
        // The first placement, when the position is still null, keeps the object pristine. Any
        // later move clears it.
        isPristine = isPristine && getPosition() == null;
        super.setPosition(point);
    }

    @Override
    public boolean interact(Board board, Agent agent) {
        // Passes the interacting agent to the event and returns true. With no event it returns
        // false.
        if (interactEvent != null) {
            interactEvent.trigger(agent);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isFlying() {
        return false;
    }

    @Override
    public void afterBoardInit(Board board) {
        // Each event that exists is told the board and the object's position, so it can prepare
        // once the map is loaded.
        if (interactEvent != null) {
            interactEvent.afterBoardInit(board, getPosition());
        }
        if (destroyEvent != null) {
            destroyEvent.afterBoardInit(board, getPosition());
        }
    }

}
