/*
 * Defines a flying wasp enemy with only two visual facings, east and west, confined to terrain no
 * higher than where it started. Horizontal moves update lastDir, and getAnimset uses it to pick
 * the east or west set for moving, attacking and standing. afterBoardInit records the starting
 * terrain level, which canMoveTo then uses as a ceiling alongside an occupancy check. everyTick
 * steps the frames itself while the wasp is idle or waiting.
 */
package torrotia.com.darkmagic.core.matter.agent.enemy;

import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.matter.Matter;
import torrotia.com.darkmagic.core.matter.Quantity;
import torrotia.com.darkmagic.core.matter.agent.DamageIndicator;
import torrotia.com.darkmagic.core.matter.agent.action.Action;
import torrotia.com.darkmagic.core.matter.agent.action.ActionType;
import torrotia.com.darkmagic.core.matter.agent.action.BasicMoveAction;
import torrotia.com.darkmagic.core.matter.agent.action.InteractAction;
import torrotia.com.darkmagic.core.matter.agent.action.MeleeAttack;
import torrotia.com.darkmagic.core.matter.agent.action.MoveAction;
import torrotia.com.darkmagic.core.matter.agent.action.NullAction;
import torrotia.com.darkmagic.core.matter.agent.action.WaitAction;
import torrotia.com.darkmagic.core.matter.agent.action.ai.CompositeBrain;
import torrotia.com.darkmagic.core.matter.agent.action.ai.resolver.active.AttackOnSightResolver;
import torrotia.com.darkmagic.core.matter.agent.action.ai.resolver.active.planning.MeleeReplanResolver;
import torrotia.com.darkmagic.core.matter.agent.action.ai.resolver.idle.WaspIdleActionResolver;
import torrotia.com.darkmagic.core.matter.agent.control.AbstractControllableAgent;
import torrotia.com.darkmagic.io.graphics.ColorFilter;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.AnimationSequence;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CardinalDirectionAnimSet;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.com.darkmagic.io.graphics.renderinstruction.SequentialAnimationSequence;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class GiantWasp extends AbstractControllableAgent {

    /**
     * East-facing frames 0 and 1 of the wasp sheet, alternating at the given ticks per frame;
     * westAnim uses frames 2 and 3.
     */
    private static AnimationSequence eastAnim(final int ticksPerFrame) {
        return new SequentialAnimationSequence(StaticSpriteAsset.giant_wasp.config, CommonGraphicalZLevels.INTERACTOR_Z.z, ticksPerFrame, 0, 1);
    }

    private static AnimationSequence westAnim(final int ticksPerFrame) {
        return new SequentialAnimationSequence(StaticSpriteAsset.giant_wasp.config, CommonGraphicalZLevels.INTERACTOR_Z.z, ticksPerFrame, 2, 3);
    }

    /**
     * Puts the east sequence in the first of the four direction slots and the west sequence in the
     * other three; getEastAnim puts west only in the third slot. Each call builds new sequences,
     * so the four sets below share no animation state.
     */
    private CardinalDirectionAnimSet getWestAnim(final int ticksPerFrame) {
        final AnimationSequence e = eastAnim(ticksPerFrame);
        final AnimationSequence w = westAnim(ticksPerFrame);
        return new CardinalDirectionAnimSet(e, w, w, w, false);
    }

    private CardinalDirectionAnimSet getEastAnim(final int ticksPerFrame) {
        final AnimationSequence e = eastAnim(ticksPerFrame);
        final AnimationSequence w = westAnim(ticksPerFrame);
        return new CardinalDirectionAnimSet(e, e, w, e, false);
    }

    /**
     * Only E and W moves change this, so after a north or south move the wasp keeps its last
     * horizontal facing; it starts facing east.
     */
    private CardinalDirection lastDir = CardinalDirection.E;

    /**
     * Standing sets advance every 4 ticks and moving sets every 3.
     */
    private final CardinalDirectionAnimSet eastStandingAnim = getEastAnim(4);
    private final CardinalDirectionAnimSet westStandingAnim = getWestAnim(4);
    private final CardinalDirectionAnimSet eastMoveAnim = getEastAnim(3);
    private final CardinalDirectionAnimSet westMoveAnim = getWestAnim(3);


    /**
     * Logical z level of the terrain under the initial position, set in afterBoardInit; before
     * that it holds 0.
     */
    private int boundZLevel;


    public GiantWasp(final ObjectNode json, final EventFactory eventFactory, final String id) {
        super(json, eventFactory, id, new Quantity(2L),
                agent -> new CompositeBrain(agent,
                        new WaspIdleActionResolver(),
                        new AttackOnSightResolver(new MeleeReplanResolver(false, ActionType.Attack.A1))
                ));
        instructions.add(Matter.getShadowInstruction(0, PixelPoint.of(0,32), CommonGraphicalZLevels.INTERACTOR_Z.z));
        instructions.add(eastAnim(3));
        damageIndicator = new DamageIndicator(new ColorFilter(0.8F, 0.0F, 0.0F, 1.0F, 0));
    }


    @Override
    protected boolean shouldPersistDestroyed() {
        return true;
    }

    @Override
    public MoveAction createMoveAction(final CardinalDirection d) {
        if(isPinned) {
            return new NullAction(this);
        }
        // lastDir is updated before the set is chosen, so a westward move already uses the
        // west-facing set.
        if(d == CardinalDirection.E || d == CardinalDirection.W) {
            lastDir = d;
        }
        return new BasicMoveAction(this, 11, d, getAnimset(false), $ -> {});
    }

    @Override
    public Optional<Action> createAttackAction(final ActionType.Attack code, final CardinalDirection d) {
        // Attacks reuse the moving set for the current horizontal facing and ignore the attack
        // code.
        return Optional.of(new MeleeAttack(this, d, getAnimset(false), 1));
    }

    @Override
    public Optional<Action> createYmseAction(final ActionType.Ymse code) {
        return Optional.of(new InteractAction(this));
    }

    /**
     * Refuses a destination that has no basket, that holds a simple interactor agents cannot
     * occupy, or whose terrain is above boundZLevel. For example, a wasp that started on level 1
     * may enter level 0 or level 1 cells but not level 2.
     */
    @Override
    public boolean canMoveTo(final Board board, final Point2 dest, final CardinalDirection d) {
        final Optional<Basket> b = board.getBoardData().get(dest);
        if(b.isEmpty()) {
            return false;
        }
        if(b.get().getSimpleInteractor().filter(s -> !s.isOccupyAbleByAgent()).isPresent()) {
            return false;
        }
        return b.get().getTerrain().getLogicalZLevel() <= this.boundZLevel;
    }

    @Override
    public boolean isFlying() {
        return true;
    }

    @Override
    public void setStandingAnimation() {
        setMainRenderInstruction(getAnimset(true).get(getCurrentDirection()));
    }

    @Override
    public void everyTick(final Board board) {
        super.everyTick(board);
        // With no action running, or only a WaitAction, the frame is stepped here; the main render
        // instruction must be an AnimationSequence or the cast throws.
        if(getCurrentAction()==null || getCurrentAction() instanceof WaitAction) {
            ((AnimationSequence)getMainRenderInstruction()).increment();
        }
    }

    private CardinalDirectionAnimSet getAnimset(final boolean standing) {
        return lastDir == CardinalDirection.E ? (standing ? eastStandingAnim : eastMoveAnim) :
                (standing ? westStandingAnim : westMoveAnim);
    }

    @Override
    public void afterBoardInit(final Board board) {
        // orElseThrow makes setup fail if the board has no terrain at the initial position.
        this.boundZLevel = board.getTerrain(getInitialPosition()).orElseThrow().getLogicalZLevel();
    }


}
