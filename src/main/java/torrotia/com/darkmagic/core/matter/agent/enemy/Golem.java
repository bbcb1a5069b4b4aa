/*
 * Defines a heavy golem that fights only in melee and belongs to Team.ALPHA. Its standard brain
 * uses a simple melee plan resolver requesting A1, and moves are blocked while it is pinned.
 * Movement, attacks and standing all show the same single golem frame.
 */
package torrotia.com.darkmagic.core.matter.agent.enemy;

import torrotia.com.avivutil.Tuple;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.matter.Matter;
import torrotia.com.darkmagic.core.matter.Quantity;
import torrotia.com.darkmagic.core.matter.agent.Team;
import torrotia.com.darkmagic.core.matter.agent.action.Action;
import torrotia.com.darkmagic.core.matter.agent.action.ActionType;
import torrotia.com.darkmagic.core.matter.agent.action.BasicMoveAction;
import torrotia.com.darkmagic.core.matter.agent.action.InteractAction;
import torrotia.com.darkmagic.core.matter.agent.action.MeleeAttack;
import torrotia.com.darkmagic.core.matter.agent.action.MoveAction;
import torrotia.com.darkmagic.core.matter.agent.action.NullAction;
import torrotia.com.darkmagic.core.matter.agent.action.ai.Brain;
import torrotia.com.darkmagic.core.matter.agent.action.ai.resolver.active.planning.DumbMeleePlanResolver;
import torrotia.com.darkmagic.core.matter.agent.control.AbstractWalkingAgent;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CardinalDirectionAnimSet;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class Golem extends AbstractWalkingAgent {

    /**
     * No damageIndicator is assigned in this constructor, so the AbstractAgent default stays.
     */
    public Golem(final ObjectNode json,
                 final EventFactory eventFactory, final String id) {
        // Starts with a Quantity of 20, ten times the spider's and the wasp's.
        super(json, eventFactory, id, new Quantity(20L),
                agent -> Brain.standard(agent, new DumbMeleePlanResolver(ActionType.Attack.A1)));
        instructions.add(Matter.getShadowInstruction(0, PixelPoint.of(0,22), CommonGraphicalZLevels.INTERACTOR_Z.z));
        // Added in the body because standingAnims is initialised only after super returns.
        instructions.add(standingAnims.get(CardinalDirection.E));
    }


    @Override
    protected boolean shouldPersistDestroyed() {
        return true;
    }

    @Override
    public MoveAction createMoveAction(final CardinalDirection d) {
        // While pinned, a NullAction is returned in place of the move.
        if(isPinned) {
            return new NullAction(this);
        }
        // Walking passes standingAnims, so moves show the single static frame.
        return new BasicMoveAction(this, 16, d, standingAnims, $ -> {});
    }

    @Override
    public Interactor.DamageResult receiveDamage(final CardinalDirection from, final Board board, final int amt) {
        final Interactor.DamageResult result = super.receiveDamage(from, board, amt);
        if(result == Interactor.DamageResult.DEATH) {
        }
        return result;
    }

    @Override
    public Optional<Action> createAttackAction(final ActionType.Attack code, final CardinalDirection d) {
        // Every attack code gives the same melee attack, again with the static frames.
        return Optional.of(new MeleeAttack(this, d, standingAnims, 2));
    }

    /**
     * Fixed team, overriding whatever the parent would return.
     */
    @Override
    public Team getTeam() {
        return Team.ALPHA;
    }

    @Override
    public Optional<Action> createYmseAction(final ActionType.Ymse code) {
        return Optional.of(new InteractAction(this));
    }

    @Override
    public void setStandingAnimation() {
        setMainRenderInstruction(standingAnims.get(getCurrentDirection()));
    }


    @SuppressWarnings("unused")
    private final CardinalDirectionAnimSet moveAnims = CardinalDirectionAnimSet.sequentialSet(
            StaticSpriteAsset.skel_clubman.config, CommonGraphicalZLevels.INTERACTOR_Z, 3,
            Tuple.of(4, 9), Tuple.of(10, 15), Tuple.of(16, 21), Tuple.of(22, 27),
            false
    );

    @SuppressWarnings("unused")
    private final CardinalDirectionAnimSet attackAnims = CardinalDirectionAnimSet.sequentialSet(
            StaticSpriteAsset.skel_clubman.config, CommonGraphicalZLevels.INTERACTOR_Z, 3,
            Tuple.of(28, 30), Tuple.of(31, 33), Tuple.of(34, 36), Tuple.of(37, 39),
            true

    );
    /**
     * Frame 0 for all four directions, so a change of facing does not alter the golem's look.
     */
    private final CardinalDirectionAnimSet standingAnims = CardinalDirectionAnimSet.staticSet(
            StaticSpriteAsset.golem.config, CommonGraphicalZLevels.INTERACTOR_Z, 0, 0, 0, 0
    );

}
