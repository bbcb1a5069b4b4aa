/*
 * Defines a melee-only beetle enemy driven by the standard brain with a melee replanning resolver
 * that requests attack A1. While pinned it cannot start moves, and every attack is a plain bite
 * that reuses the standing frames.
 */
package torrotia.com.darkmagic.core.matter.agent.enemy;

import torrotia.com.avivutil.Tuple;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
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
import torrotia.com.darkmagic.core.matter.agent.action.ai.Brain;
import torrotia.com.darkmagic.core.matter.agent.action.ai.resolver.active.planning.MeleeReplanResolver;
import torrotia.com.darkmagic.core.matter.agent.control.AbstractWalkingAgent;
import torrotia.com.darkmagic.io.graphics.ColorFilter;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CardinalDirectionAnimSet;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class GiantPurpleBeetle extends AbstractWalkingAgent {

    public GiantPurpleBeetle(final ObjectNode json, final EventFactory eventFactory, final String id) {
        // Starts with a Quantity of 4, twice the spider's and wasp's; the lambda builds a fresh
        // resolver for each beetle.
        super(json, eventFactory, id, new Quantity(4L), agent -> Brain.standard(
                agent, new MeleeReplanResolver(true, ActionType.Attack.A1)));
        // Added in the body because field initialisers such as standingAnims run only after super
        // returns.
        instructions.add(Matter.getShadowInstruction(0, PixelPoint.of(0,12), CommonGraphicalZLevels.INTERACTOR_Z.z));
        instructions.add(standingAnims.get(CardinalDirection.E));
        damageIndicator = new DamageIndicator(new ColorFilter(1.0F, 0.0F, 0.0F, 1.0F, 1));
    }


    @Override
    protected boolean shouldPersistDestroyed() {
        return true;
    }

    @Override
    public MoveAction createMoveAction(final CardinalDirection d) {
        // A pinned beetle gets a NullAction in place of a BasicMoveAction, so a move request still
        // yields an action.
        if(isPinned) {
            return new NullAction(this);
        }
        // Passes 16 where the spider passes 10, together with the sequential walking frames.
        return new BasicMoveAction(this, 16, d, moveAnims, $ -> {});
    }



    @Override
    public Optional<Action> createAttackAction(final ActionType.Attack code, final CardinalDirection d) {
        // The attack code is ignored, so A1 from the resolver and any other code produce the same
        // melee bite.
        return Optional.of(new MeleeAttack(this, d, attackAnims, 2));
    }

    @Override
    public Optional<Action> createYmseAction(final ActionType.Ymse code) {
        return Optional.of(new InteractAction(this));
    }

    @Override
    public void setStandingAnimation() {
        setMainRenderInstruction(standingAnims.get(getCurrentDirection()));
    }


    private final CardinalDirectionAnimSet moveAnims = CardinalDirectionAnimSet.sequentialSet(
            StaticSpriteAsset.giant_beetle_purple.config, CommonGraphicalZLevels.INTERACTOR_Z, 3,
            Tuple.of(4, 7), Tuple.of(8, 11), Tuple.of(12, 15), Tuple.of(16, 19),
            false
    );

    private final CardinalDirectionAnimSet standingAnims = CardinalDirectionAnimSet.staticSet(
            StaticSpriteAsset.giant_beetle_purple.config, CommonGraphicalZLevels.INTERACTOR_Z, 0, 1, 2, 3
    );

    /**
     * Alias of standingAnims, so attacks show the static facing frame.
     */
    private final CardinalDirectionAnimSet attackAnims = standingAnims;


}
