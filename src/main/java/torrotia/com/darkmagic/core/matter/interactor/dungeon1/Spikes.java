/*
 * Runs a repeating spike trap on one cell. A Ticker counts ticks, and each everyTick picks a phase
 * by comparing that count with the Modes thresholds in order, sets the sprite frame and decides
 * whether agents may enter, then advances the count. When the spikes rise they hit an agent
 * standing on the cell and play a hit sound. The trap cannot be pushed or damaged, and interact
 * always refuses.
 */
package torrotia.com.darkmagic.core.matter.interactor.dungeon1;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.matter.AbstractIdPointable;
import torrotia.com.darkmagic.core.matter.Quantity;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.core.matter.interactor.SimpleInteractor;
import torrotia.com.darkmagic.core.util.Ticker;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.com.darkmagic.io.graphics.renderinstruction.SimpleInstruction;
import torrotia.com.darkmagic.io.sound.StaticSoundAsset;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;

public class Spikes extends AbstractIdPointable implements SimpleInteractor {

    /**
     * The ticker's limit is the last threshold, 46, so the phases cover counts up to that value.
     */
    private final Ticker ticker = new Ticker(Modes.GOING_DOWN_P2.ticks);
    private final SimpleInstruction instruction;

    private boolean passable = true;
    /**
     * Set on DOWN ticks and cleared on UP ticks, so the UP phase hits only on its first tick.
     */
    private boolean dealDamage = true;

    public Spikes(final ObjectNode json, final EventFactory eventFactory, final String id) {
        super(json, id);

        StaticSpriteAsset asset = StaticSpriteAsset.valueOf(json.get("asset").asText());
        instruction = new SimpleInstruction(asset.config, CommonGraphicalZLevels.MIDDLE_Z.z, PixelPoint.of(0, 10), 56);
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

    /**
     * Each value is the highest tick count that belongs to that phase. Because inMode tests count
     * <= threshold, everyTick must check the phases from lowest to highest. Example: count 25
     * fails DOWN (20) and TELL_P1 (23), then matches TELL_P2 (26).
     */
    enum Modes {
        DOWN(20),
        TELL_P1(23),
        TELL_P2(26),
        UP(38),
        GOING_DOWN_P1(42),
        GOING_DOWN_P2(46);

        final int ticks;

        Modes(final int tick) {
            this.ticks = tick;
        }
    }

    @Override
    public void everyTick(final Board board) {
        if (inMode(Modes.DOWN)) {
            dealDamage = true;
            instruction.setIndex(56);
            passable = true;
        } else if (inMode(Modes.TELL_P1)) {
            instruction.setIndex(57);
            passable = true;
        } else if (inMode(Modes.TELL_P2)) {
            instruction.setIndex(56);
            passable = true;
        } else if (inMode(Modes.UP)) {
            if (dealDamage) {
                dealDamage(board);
            }
            dealDamage = false;
            instruction.setIndex(60);

            // Coming from the tell phases, passable is true, so the first UP tick makes it false.
            // After that it depends on the previous value and on whether the board has reserved
            // this cell as an agent's destination.
            passable = !passable && board.isReservedAgentDestination(getPosition());
        } else if (inMode(Modes.GOING_DOWN_P1)) {
            if (dealDamage) {
                dealDamage(board);
            }
            instruction.setIndex(59);

            passable = !passable && board.isReservedAgentDestination(getPosition());
        } else if (inMode(Modes.GOING_DOWN_P2)) {
            instruction.setIndex(58);
            passable = false;
        } else {
            // Reached only if the count exceeds 46, the GOING_DOWN_P2 threshold.
            throw new IllegalStateException();
        }

        // Advances the count after the phase has been chosen; the callback does nothing.
        ticker.next(() -> {});
    }

    private void dealDamage(final Board board) {
        // Only an agent on the trap's own cell is hit, for 1 damage with a null direction.
        board.get(getPosition(), Basket::getAgent).ifPresent(agent -> {
            agent.receiveDamage(null, board, 1);
            Globals.soundInstructionService.play(StaticSoundAsset.hit.config);
        });
    }

    private boolean inMode(final Spikes.Modes mode) {
        // Also true for every later phase, which is why the chain in everyTick depends on its
        // order.
        return ticker.getTicks() <= mode.ticks;
    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        return Collections.singletonList(instruction);
    }

    @Override
    public PixelPoint getRenderOffset() {
        return PixelPoint.of(0, 0);
    }

    @Override
    public boolean isFlying() {
        return false;
    }

    @Override
    public Interactor.DamageResult receiveDamage(CardinalDirection direction, Board board, int damage) {
        return Interactor.DamageResult.SURVIVE;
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
}
