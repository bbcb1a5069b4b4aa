/*
 * Stationary projectile base that stays on its cell, damages an agent found on it, and otherwise
 * expires after a set number of ticks. Each tick advances the animation, checks the cell for an
 * agent and, if the mine is still placed, steps the lifespan ticker. Both paths end in endLife,
 * which clears the cell and then runs the subclass's customEndActions with the old position.
 */
package torrotia.com.darkmagic.core.matter.projectile;

import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.AbstractPointable;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.util.Ticker;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.renderinstruction.AnimationSequence;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;

import java.util.Collections;
import java.util.List;

public abstract class AbstractMine extends AbstractPointable implements Projectile {

    private final AnimationSequence sequence;
    private final List<InternalRenderInstruction> instruction;
    private final Ticker lifespanTicker;
    private final int damage;

    public AbstractMine(AnimationSequence sequence, int stamina, int damage) {
        this.sequence = sequence;
        this.instruction = Collections.singletonList(sequence);
        // stamina is the limit handed to the ticker whose firing calls endLife.
        this.lifespanTicker = new Ticker(stamina);
        this.damage = damage;
    }

    @Override
    public int getLogicalZLevel() {
        return 0;
    }

    @Override
    public CardinalDirection getDirection() {
        return CardinalDirection.S;
    }

    @Override
    public void endLife(Board board) {
        // The position is captured before clearing, so customEndActions still gets the cell after
        // the mine is gone.
        Point2 position = getPosition();
        board.clear(position, Basket::clearProjectile);
        customEndActions(board, position);
    }

    protected abstract void customEndActions(Board board, Point2 position);

    @Override
    public int getRank() {
        return 1;
    }

    @Override
    public void everyTick(Board board) {
        sequence.increment();
        board.get(getPosition(), Basket::getAgent).ifPresent(a -> {
            a.receiveDamage(CardinalDirection.S, board, damage);
            endLife(board);
        });
        // An agent hit above has already ended the mine's life, so this guard keeps a removed mine
        // from stepping its lifespan and calling endLife a second time.
        if (getPosition() != null) {
            lifespanTicker.next(() -> endLife(board));
        }
    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        return instruction;
    }

    @Override
    public PixelPoint getRenderOffset() {
        return PixelPoint.zero();
    }
}
