/*
 * A breakable column that survives one hit with a cracked look and topples once its life runs out.
 * receiveDamage lowers a two-point life, swaps in the damaged sprites at level 1 and, once the
 * life reads below zero, calls setFallen with the hit direction. setFallen checks the neighbouring
 * square in that direction. If that square is blocked, the column either collapses downward into
 * lower empty terrain or stays as impassable rubble. Otherwise it hits whatever is there for 1,
 * turns into passable rubble that reveals any hidden pickup, and places a BasicBlocker showing the
 * fallen shaft on that square. everyTick keeps the red damage indicator stepping over the column's
 * sprites.
 */
package torrotia.com.darkmagic.core.matter.interactor.dungeon1;

import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.matter.AbstractIdPointable;
import torrotia.com.darkmagic.core.matter.Matter;
import torrotia.com.darkmagic.core.matter.Quantity;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.agent.DamageIndicator;
import torrotia.com.darkmagic.core.matter.agent.control.AbstractWalkingAgent;
import torrotia.com.darkmagic.core.matter.interactor.BasicBlocker;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.core.matter.interactor.SimpleInteractor;
import torrotia.com.darkmagic.core.matter.pickups.Pickup;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.com.darkmagic.io.graphics.renderinstruction.SimpleInstruction;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

public class Column extends AbstractIdPointable implements SimpleInteractor {

    private final InternalRenderInstruction top;
    private final InternalRenderInstruction bottom;
    private final InternalRenderInstruction damaged;
    private final InternalRenderInstruction ruined;
    private final InternalRenderInstruction ruined2;
    /**
     * Started from receiveDamage only when a hit leaves the column standing, and stepped every
     * tick with the damaged, bottom, ruined and top sprites.
     */
    private final DamageIndicator damageIndicator = DamageIndicator.red();
    private final Pickup hiddenPickup;
    private final StaticSpriteAsset asset;
    private List<InternalRenderInstruction> instructions;
    private boolean passable = false;

    public Column(final ObjectNode json, final EventFactory eventFactory, final String id) {
        super(json, id);
        // A pickup nested under "hidden" gets a fresh random UUID as its id; with no such key the
        // field is null and setHiddenPickup does nothing.
        hiddenPickup = Optional.ofNullable(json.get("hidden"))
                .map(o -> Pickup.fromJson((ObjectNode) o, eventFactory,
                        UUID.randomUUID().toString())).orElse(null);
        asset = StaticSpriteAsset.valueOf(json.get("asset").asText());
        // The column is drawn as two stacked sprites, index 44 lifted 60 pixels and index 45 at
        // the base. Indices 46, 47 and 52 are the cracked base and the two rubble variants.
        top = new SimpleInstruction(asset.config, CommonGraphicalZLevels.INTERACTOR_Z.z,
                PixelPoint.of(0, - 60), 44);
        bottom = new SimpleInstruction(asset.config, CommonGraphicalZLevels.INTERACTOR_Z.z,
                PixelPoint.of(0, 4), 45);
        damaged = new SimpleInstruction(asset.config, CommonGraphicalZLevels.INTERACTOR_Z.z, PixelPoint.of(0, 4), 46);
        ruined = new SimpleInstruction(asset.config, CommonGraphicalZLevels.MIDDLE_Z.z, PixelPoint.of(0, 4), 47);
        ruined2 = new SimpleInstruction(asset.config, CommonGraphicalZLevels.MIDDLE_Z.z, PixelPoint.of(0, 4), 52);
        instructions = List.of(top, bottom);
    }

    /**
     * Starts at 2, so a single 1-point hit drops it to level 1, which triggers setDamaged below.
     */
    private final Quantity life = new Quantity(2L);

    @Override
    public void everyTick(final Board board) {
        damageIndicator.step(damaged, bottom, ruined, top);
    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        return instructions;
    }

    @Override
    public PixelPoint getRenderOffset() {
        return PixelPoint.of(0, 0);
    }

    @Override
    public Interactor.DamageResult receiveDamage(final CardinalDirection direction, final Board board, final int damage) {
        // Once fallen, the column ignores further hits, so setFallen and the pickup drop can run
        // only once.
        if (life.isBelowZero()) return Interactor.DamageResult.SURVIVE;

        life.decrease(damage);

        // Checks for exactly 1, so a single hit large enough to skip level 1 goes straight to the
        // fall check without showing the cracked sprites.
        if (life.getLevel() == 1) {
            setDamaged();
        }
        if (life.isBelowZero()) {
            setFallen(direction, board);
        } else {
            damageIndicator.start();
        }
        return Interactor.DamageResult.SURVIVE;
    }

    private void setHiddenPickup(final Board board) {
        if (hiddenPickup == null) return;
        board.setPickup(hiddenPickup, getPosition());
    }

    private void setFallen(final CardinalDirection direction, final Board board) {
        // The column topples away from the blow: the landing square is its own position plus the
        // hit direction's step.
        var fallingTo = getPosition().add(direction.dir);
        // In the blocked case, rubble becomes walkable and releases the pickup only when the
        // landing square is lower and empty. Otherwise the second rubble sprite is shown and
        // passable stays false, so the square keeps blocking.
        if (isBlockedFallSquare(board, fallingTo, direction)) {
            if (isFallingDown(board, fallingTo)) {
                passable = true;
                setHiddenPickup(board);
                setRuined();
            } else {
                setRuined2();
            }
            return;
        }
        // Both the agent and the interactor on the landing square take 1 damage in the fall
        // direction before the blocker is placed. A standing column there is hit in turn and may
        // topple in the same direction.
        board.get(fallingTo, Basket::getAgent).ifPresent(a -> a.receiveDamage(direction, board, 1));
        board.get(fallingTo, Basket::getSimpleInteractor).ifPresent(a -> a.receiveDamage(direction, board, 1));
        passable = true;
        setHiddenPickup(board);
        setRuined();
        createFallenPart(board, fallingTo, direction);
    }

    private boolean isBlockedFallSquare(final Board board, final Point2 fallingTo, final CardinalDirection direction) {
        // Blocked when canWalkBetween rejects the landing square for this direction, or when a
        // non-pushable interactor other than a Column stands there. Columns are excluded so one
        // column can fall onto another.
        return !AbstractWalkingAgent.canWalkBetween(board, fallingTo, direction) ||
                board.get(fallingTo, Basket::getSimpleInteractor).filter(i -> !i.isPushable(board, direction))
                        .filter(i -> !(i instanceof Column)).isPresent();
    }

    private void createFallenPart(final Board board, final Point2 fallingTo, final CardinalDirection direction) {
        int index;
        // Each fall direction has its own fallen-shaft sprite: E 48, S 49, W 50, N 51.
        switch (direction) {
            case E:
                index = 48;
                break;
            case S:
                index = 49;
                break;
            case W:
                index = 50;
                break;
            case N:
                index = 51;
                break;
            default:
                throw new IllegalStateException();
        }
        List<InternalRenderInstruction> instructions = new ArrayList<>();
        // When the landing square holds a Column that agents can already occupy, its current
        // sprites (the rubble) are copied under the fallen shaft, so both stay visible.
        board.get(fallingTo, Basket::getSimpleInteractor)
                .filter(i -> i instanceof Column)
                .filter(SimpleInteractor::isOccupyAbleByAgent)
                .map(Matter::getRenderInstructions)
                .ifPresent(instructions::addAll);
        instructions.add(new SimpleInstruction(asset.config, CommonGraphicalZLevels.MIDDLE_Z.z,
                PixelPoint.of(0, 8), index));
        // The blocker is registered on the landing square and then announced to that square's
        // terrain through enteredBy; orElseThrow fails if the landing square has no terrain.
        SimpleInteractor blocker = new BasicBlocker("_", instructions);
        board.setSimpleInteractor(blocker, fallingTo);
        board.getTerrain(fallingTo).orElseThrow().enteredBy(blocker, board);
    }

    private boolean isFallingDown(final Board board, final Point2 pos) {
        // True only when the landing terrain's logical z level is lower than the column's own
        // terrain and no simple interactor is there. For example, a column on level 2 beside an
        // empty level-1 square collapses downward.
        return board.getTerrain(pos).filter(t -> t.getLogicalZLevel() < board.getTerrain(getPosition()).orElseThrow().getLogicalZLevel()).isPresent()
                && board.get(pos, Basket::getSimpleInteractor).isEmpty();
    }

    private void setDamaged() {
        instructions = List.of(top, damaged);
    }

    private void setRuined() {
        instructions = List.of(ruined);
    }

    private void setRuined2() {
        instructions = List.of(ruined2);
    }

    @Override
    public boolean isOccupyAbleByAgent() {
        // Becomes true only on the two setRuined paths in setFallen, letting agents walk over the
        // rubble.
        return passable;
    }

    @Override
    public boolean isPushable(final Board board, final CardinalDirection direction) {
        return false;
    }

    @Override
    public void push(final Board board, final CardinalDirection direction) {

    }

    @Override
    public boolean shouldPersistPositionInfo() {
        return false;
    }

    @Override
    public Quantity getLife() {
        return life;
    }

    @Override
    public boolean interact(final Board board, final Agent agent) {
        return false;
    }

    @Override
    public boolean isFlying() {
        return false;
    }
}
