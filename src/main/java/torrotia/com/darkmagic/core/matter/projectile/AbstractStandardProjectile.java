/*
 * Base for projectiles that travel one cell per move in a fixed direction and are drawn sliding
 * across the cell in pixel steps between logical moves. Each tick runs a one-time setup that reads
 * the start terrain's z level and checks for a blocker at the launch cell. It then advances the
 * render offset and the animation, checks the cell ahead once the move ticker is half through, and
 * lets the move ticker trigger endMove. A hit calls receiveDamage on the target; a REFLECTED
 * result swaps this projectile for the subclass's reflect() on the same cell, and any other result
 * ends its life.
 */
package torrotia.com.darkmagic.core.matter.projectile;

import torrotia.com.darkmagic.GlobalConstants;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.AbstractPointable;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.interactor.DamageAble;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.core.util.Ticker;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.renderinstruction.AnimationSequence;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Moves ‚quickly' in board, but renders in small incremental steps, then handles things when board projectile is moved.
 */
public abstract class AbstractStandardProjectile extends AbstractPointable implements Projectile {

    private final CardinalDirection direction;
    private int logicalZLevel; // taken from the terrain at the starting position
    private PixelPoint renderOffset = PixelPoint.zero();
    private final int pixelOffsetConstant;
    private final Ticker staminaTicker;
    final Ticker moveTicker; // allow for visual render between moves
    private final int damage;
    private boolean initialized = false;
    /**
     * Targets this predicate rejects are passed through rather than hit; it applies to launch-cell
     * blockers, to agents met at the halfway check and to blockers after a move.
     */
    private final Predicate<DamageAble> customPassThroughFilter;

    public AbstractStandardProjectile(CardinalDirection direction, int range, int moveSpeed, int damage, Predicate<DamageAble> customPassThroughFilter) {
        this.direction = direction;
        this.moveTicker = new Ticker(moveSpeed);
        // Each move is drawn over moveSpeed + 1 steps, so every tick shifts the sprite by that
        // fraction of a square in integer pixels; with moveSpeed 2 that is a third of a square per
        // tick.
        this.pixelOffsetConstant = GlobalConstants.SQUARE_PIXEL_SIZE / (moveSpeed + 1); // excluding initial
        this.damage = damage;
        // This ticker is stepped only after a move that meets no blocker, with range - 1 as its
        // limit.
        this.staminaTicker = new Ticker(range - 1);
        this.customPassThroughFilter = customPassThroughFilter;
    }

    @Override
    public int getLogicalZLevel() {
        return this.logicalZLevel;
    }

    @Override
    public CardinalDirection getDirection() {
        return this.direction;
    }

    @Override
    public void endLife(Board board) {
        // don't check outofbounds to allow for clearing out of map
        Point2 position = this.getPosition();
        board.clear(position, Basket::clearProjectile);
        this.customEndActions(board, position);
    }

    void incrementPixelOffset() {
        // The direction's unit vector scaled by the step constant, so the offset grows along the
        // travel axis only.
        PixelPoint step = PixelPoint.of(this.direction.dir.multiply(this.pixelOffsetConstant));
        this.renderOffset = this.renderOffset.add(step);
    }

    @Override
    public void everyTick(Board board) {
        this.initial(board); // ok to run every tick
        this.incrementPixelOffset();
        this.getMainAnimation().increment();
        this.checkHalfWay(board);
        if(this.getPosition() == null) return; // halfway check can remove this projectile, e g bounce
        this.moveTicker.next(() -> this.endMove(board));
    }

    private void initial(Board board) {
        if(this.initialized) return;
        this.initialized = true;
        this.logicalZLevel = board.getTerrain(this.getPosition())
                .orElseThrow(IllegalStateException::new)
                .getLogicalZLevel();
        // A launch-cell blocker is a simple interactor that cannot be flown past or, failing that,
        // the terrain's exit blocker for this projectile; either is ignored if the pass-through
        // filter rejects it.
        Optional<DamageAble> blockers = board.get(this.getPosition(), Basket::getSimpleInteractor)
                .filter(i -> !i.isFlyByAble())
                .map(i -> (DamageAble) i)
                .or(() -> board.getTerrain(this.getPosition())
                        .flatMap(t -> Projectile.getExitTerrainBlocker(t, this)))
                .filter(this.customPassThroughFilter);
        blockers.ifPresent(blocker -> {
            this.doImpact(board, blocker);
            this.endLife(board);
        });
        // Start effects run even when the launch-cell check has just ended the projectile.
        this.customInitActions(board);
    }

    private void checkHalfWay(Board board) {
        // Integer division sets the halfway point; with a max of 2 the check begins at tick 1, and
        // it runs again on every later tick until the move happens.
        if(this.moveTicker.getTicks() < this.moveTicker.getMaxTicks() / 2) return;
        if(this.getPosition() == null) return; // this can be nulled in initial, before even halfway
        // The cell ahead is checked so an agent there can be hit before the projectile enters its
        // cell.
        Point2 pos = this.getPosition().add(this.direction.dir);
        Projectile.specialAgentImpactLogic(board, pos, this.direction)
                .filter(this.customPassThroughFilter)
                .ifPresent(agent -> {
                    Interactor.DamageResult result = this.doImpact(board, agent);
                    if(result == Interactor.DamageResult.REFLECTED) {
                        this.setReflect(board);
                    } else {
                        this.endLife(board);
                    }
                });
    }

    private void endMove(Board board) {
        Point2 pos = this.getPosition();
        Point2 nextPos = pos.add(this.direction.dir);
        Projectile opposing = board.get(nextPos, Basket::getProjectile).orElse(null);
        if(opposing != null) {
            // Meeting another projectile hands both of them to Projectile.merge and skips the rest
            // of the move.
            Projectile.merge(board, opposing, this);
            return;
        }
        // Resets the draw layer to the projectile layer, so a subclass's raised starting layer
        // only lasts until the first move.
        this.getMainAnimation().setZLevel(CommonGraphicalZLevels.PROJECTILE_Z.z);
        board.clear(pos, Basket::clearProjectile);
        boolean stillInBounds = board.setProjectile(this, nextPos);
        // setProjectile returns false when nextPos is off the board; the projectile has already
        // been cleared from its old cell, and nothing further runs.
        if(!stillInBounds) return;
        List<DamageAble> blockers = Projectile.getBlockers(board, this).stream().filter(this.customPassThroughFilter)
                .collect(Collectors.toList());
        if(blockers.isEmpty()) {
            // With nothing in the way, the sliding offset restarts at zero for the new cell, and
            // only these moves count toward stamina.
            this.renderOffset = PixelPoint.of(0, 0);
            this.staminaTicker.next(() -> endLife(board));
        } else {
            // The projectile reflects only when every blocker reports REFLECTED; any other result
            // ends its life.
            boolean reflected = blockers.stream()
                    .map(b -> this.doImpact(board, b))
                    .allMatch(r -> r == Interactor.DamageResult.REFLECTED);
            if(reflected) {
                this.setReflect(board);
            } else {
                this.endLife(board);
            }
        }
    }

    private void setReflect(Board board) {
        Point2 pos = this.getPosition();
        if(pos == null) return;
        // The old instance is detached before the reflected one takes the cell, so later position
        // checks on it see null and stop.
        this.setPosition(null);
        board.setProjectile(this.reflect(), pos);
    }

    private Interactor.DamageResult doImpact(Board board, DamageAble damageAble) {
        return damageAble.receiveDamage(this.direction, board, this.damage);
    }

    @Override
    public PixelPoint getRenderOffset() {
        return this.renderOffset;
    }

    @Override
    public int getRank() {
        return 0;
    }

    protected abstract AnimationSequence getMainAnimation();

    protected abstract void customInitActions(Board board);

    protected abstract void customEndActions(Board board, Point2 position);

    protected abstract Projectile reflect();

}
