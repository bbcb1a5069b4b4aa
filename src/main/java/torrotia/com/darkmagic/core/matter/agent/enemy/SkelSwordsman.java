/*
 * A melee enemy that walks and attacks, and while it still has its shield it can block a
 * projectile heading at it from the front. The first hit it takes while blocking is reflected, but
 * the shield breaks and every animation set is rebuilt from the shieldless sheet. A block starts
 * in triggerBlock, which saves the last render instruction into heldInstruction and shows a block
 * sprite. While blocking, everyTick skips the parent tick until blockActionTicker fires and puts
 * heldInstruction back. receiveDamage may rewrite heldInstruction first, so that the sprite put
 * back has no shield.
 */
package torrotia.com.darkmagic.core.matter.agent.enemy;

import torrotia.com.avivutil.Tuple;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.matter.Matter;
import torrotia.com.darkmagic.core.matter.Quantity;
import torrotia.com.darkmagic.core.matter.agent.action.Action;
import torrotia.com.darkmagic.core.matter.agent.action.ActionType;
import torrotia.com.darkmagic.core.matter.agent.action.BasicMoveAction;
import torrotia.com.darkmagic.core.matter.agent.action.InteractAction;
import torrotia.com.darkmagic.core.matter.agent.action.MeleeAttack;
import torrotia.com.darkmagic.core.matter.agent.action.MoveAction;
import torrotia.com.darkmagic.core.matter.agent.action.NullAction;
import torrotia.com.darkmagic.core.matter.agent.action.ai.Brain;
import torrotia.com.darkmagic.core.matter.agent.action.ai.resolver.active.planning.MeleeReplanResolver;
import torrotia.com.darkmagic.core.matter.agent.control.AbstractWalkingAgent;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.core.matter.projectile.Projectile;
import torrotia.com.darkmagic.core.util.Ticker;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.SpriteAsset;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CardinalDirectionAnimSet;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.com.darkmagic.io.graphics.renderinstruction.SequentialAnimationSequence;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;
import java.util.function.Function;

public class SkelSwordsman extends AbstractWalkingAgent {

    /**
     * Gates the projectile scan, so the scan runs only on ticks where next() returns true rather
     * than on every tick.
     */
    private final Ticker projectileCheck = new Ticker(8);
    /**
     * Once this is false nothing in this class sets it back to true, so the scan and triggerBlock
     * both stop working for good.
     */
    private boolean hasShield = true;
    /**
     * Set to true by triggerBlock and cleared when blockActionTicker fires; while it is true the
     * parent tick is skipped and all damage is reflected.
     */
    private boolean blocking = false;
    /**
     * The render instruction that was last in the list when the block began; it is put back as the
     * main instruction when the block ends.
     */
    private InternalRenderInstruction heldInstruction;
    /**
     * Sets how long a block lasts; its next(callback) result decides the tick on which blocking
     * ends.
     */
    private final Ticker blockActionTicker = new Ticker(28);

    /**
     * These three sets are not final because setAnims replaces them when the shield breaks.
     */
    private CardinalDirectionAnimSet moveAnims;
    private CardinalDirectionAnimSet attackAnims;
    private CardinalDirectionAnimSet standingAnims;

    public SkelSwordsman(final ObjectNode json, final EventFactory eventFactory, final String id) {
        // The brain uses a melee replan resolver with attack code A1, which createAttackAction
        // turns into a MeleeAttack.
        super(json, eventFactory, id, new Quantity(2L), agent -> Brain.standard(agent, new MeleeReplanResolver(false, ActionType.Attack.A1)));
        // This must run before the next lines, which read standingAnims.
        setAnims(StaticSpriteAsset.skel_swordsman.config);
        // The shadow is added first, so the standing sprite is the last instruction; triggerBlock
        // saves whichever instruction is last.
        this.instructions.add(Matter.getShadowInstruction(0, PixelPoint.of(0, 22), CommonGraphicalZLevels.INTERACTOR_Z.z));
        this.instructions.add(this.standingAnims.get(CardinalDirection.E));
    }

    @Override
    public void everyTick(final Board board) {
        if (this.blocking) {
            // When the ticker reports done, the callback puts the held instruction back and
            // blocking becomes false; the return means the agent neither moves nor acts during a
            // block.
            this.blocking = !this.blockActionTicker.next(() -> this.setMainRenderInstruction(this.heldInstruction));
            return;
        } else if (this.hasShield && !this.underPlayerControl() && this.projectileCheck.next()) {
            final Optional<CardinalDirection> dir = this.findIncomingProjectiles(board);
            if (dir.isPresent()) {
                // Returning here skips the parent tick for the tick on which the block starts.
                this.triggerBlock(dir.get());
                return;
            }
        }
        super.everyTick(board);
    }

    // Looks 2 to 6 tiles ahead in the facing direction for a projectile flying toward this agent
    private Optional<CardinalDirection> findIncomingProjectiles(final Board board) {
        final Point2 pos = this.getPosition();
        // Distances 2 through 6 are checked nearest first, so the closest matching projectile
        // decides the result.
        for (int i = 2; i < 7; i++) {
            final int distance = i;
            // A projectile counts only if it flies opposite to the looked-up direction, so it is
            // heading toward this agent; one flying away is ignored.
            final Function<CardinalDirection, Optional<Projectile>> finder = dir -> board.get(pos.add(dir.dir.multiply(distance)), Basket::getProjectile)
                    .filter(pr -> dir.getReverse().equals(pr.getDirection()));
            // Only the current facing is checked. The result is the reverse of the projectile's
            // direction, which equals the facing: facing E with a projectile 3 tiles east flying W
            // gives E.
            final Optional<CardinalDirection> dir = finder.apply(this.getCurrentDirection())
                    .map(Projectile::getDirection)
                    .map(CardinalDirection::getReverse);
            if (dir.isPresent()) {
                return dir;
            }
        }
        // Empty when no approaching projectile lies 2 to 6 tiles ahead.
        return Optional.empty();

    }

    @Override
    protected boolean shouldPersistDestroyed() {
        return true;
    }

    @Override
    public MoveAction createMoveAction(final CardinalDirection direction) {
        // A pinned swordsman gets a NullAction instead of a move.
        if (this.isPinned) {
            return new NullAction(this);
        }
        // moveAnims is read when the action is built, so moves made after the shield breaks use
        // the shieldless frames.
        return new BasicMoveAction(this, 18, direction, this.moveAnims, done -> {
        });
    }

    @Override
    public Optional<Action> createAttackAction(final ActionType.Attack code, final CardinalDirection direction) {
        // A1 gives a melee attack. A2 starts a block at once and returns no action. Any other code
        // returns empty.
        switch (code) {
            case A1:
                return Optional.of(new MeleeAttack(this, direction, this.attackAnims, 2));
            case A2:
                // This does nothing if the shield is already gone, and A2 still returns empty.
                this.triggerBlock(direction);
                return Optional.empty();
        }
        return Optional.empty();
    }

    @Override
    public Optional<Action> createYmseAction(final ActionType.Ymse code) {
        // Every Ymse code gives the same InteractAction.
        return Optional.of(new InteractAction(this));
    }

    @Override
    public void setStandingAnimation() {
        // Reads standingAnims as it is now, so after setAnims runs this shows the shieldless pose.
        this.setMainRenderInstruction(this.standingAnims.get(this.getCurrentDirection()));
    }

    @Override
    public Interactor.DamageResult receiveDamage(final CardinalDirection direction, final Board board, final int damage) {
        // Damage taken while blocking is reflected whatever its amount, but it breaks the shield;
        // later hits go to the parent handling.
        if (this.blocking) {
            this.hasShield = false;
            // The sets are swapped before setStandingAnimation so that the standing pose is drawn
            // from the shieldless sheet.
            setAnims(StaticSpriteAsset.skel_swordsman_no_shield.config);
            this.setStandingAnimation();

            // The saved instruction is put back when the block ends. Its asset is switched here so
            // the shield does not reappear; a static sprite becomes the shieldless standing one.
            if (this.heldInstruction instanceof SequentialAnimationSequence) {
                ((SequentialAnimationSequence) this.heldInstruction).setAsset(StaticSpriteAsset.skel_swordsman_no_shield.config);
            } else {
                this.heldInstruction = this.standingAnims.get(this.getCurrentDirection());
            }
            // blocking stays true, so further hits are reflected until the ticker ends the block.
            return Interactor.DamageResult.REFLECTED;
        }
        // When not blocking, damage goes through the normal agent handling.
        return super.receiveDamage(direction, board, damage);
    }

    private void triggerBlock(final CardinalDirection dir) {
        // Without a shield a block request is ignored, so blocking can never begin again after a
        // hit.
        if (!this.hasShield) {
            return;
        }
        this.blocking = true;
        // Saves the last instruction in the list; the list must not be empty at this point.
        this.heldInstruction = this.getRenderInstructions().get(this.getRenderInstructions().size() - 1);
        // The block sprite faces the given direction and comes from blockAnims.
        this.setMainRenderInstruction(blockAnims.get(dir));
    }

    /**
     * Builds all three sets from one sheet: move frames 4–27 in four ranges of six, attack frames
     * 28–39 in four ranges of three, and standing frames 0–3.
     */
    private void setAnims(final SpriteAsset config) {
        this.moveAnims = CardinalDirectionAnimSet.sequentialSet(
                config,
                CommonGraphicalZLevels.INTERACTOR_Z,
                3,
                Tuple.of(4, 9),
                Tuple.of(10, 15),
                Tuple.of(16, 21),
                Tuple.of(22, 27),
                false);

        this.attackAnims = CardinalDirectionAnimSet.sequentialSet(
                config,
                CommonGraphicalZLevels.INTERACTOR_Z,
                3,
                Tuple.of(28, 30),
                Tuple.of(31, 33),
                Tuple.of(34, 36),
                Tuple.of(37, 39),
                true);

        this.standingAnims = CardinalDirectionAnimSet.staticSet(
                config,
                CommonGraphicalZLevels.INTERACTOR_Z,
                0, 1, 2, 3);
    }

    /**
     * Always built from the shielded sheet, frames 40–43; this is never a problem because a block
     * needs the shield.
     */
    private final CardinalDirectionAnimSet blockAnims = CardinalDirectionAnimSet.staticSet(
            StaticSpriteAsset.skel_swordsman.config,
            CommonGraphicalZLevels.INTERACTOR_Z,
            40, 41, 42, 43);

}
