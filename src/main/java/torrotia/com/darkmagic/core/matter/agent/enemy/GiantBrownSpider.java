/*
 * Defines a spider enemy that walks, bites in melee and shoots webs. getBrain builds its AI from
 * two resolvers. The idle resolver, between waits, wanders in random directions or now and then
 * launches a silent web. The attack-on-sight resolver asks MixedAttacksPlanResolver for a plan
 * once a target is engaged. createAttackAction turns attack code A2 into a noisy web projectile
 * and any other code into a melee bite, which is how the plan resolvers' A1 and A2 requests become
 * actions.
 */
package torrotia.com.darkmagic.core.matter.agent.enemy;

import torrotia.com.avivutil.RandomUtil;
import torrotia.com.avivutil.Tuple;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.matter.Matter;
import torrotia.com.darkmagic.core.matter.Quantity;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.agent.DamageIndicator;
import torrotia.com.darkmagic.core.matter.agent.action.Action;
import torrotia.com.darkmagic.core.matter.agent.action.ActionType;
import torrotia.com.darkmagic.core.matter.agent.action.BasicMoveAction;
import torrotia.com.darkmagic.core.matter.agent.action.InteractAction;
import torrotia.com.darkmagic.core.matter.agent.action.LaunchProjectileAction;
import torrotia.com.darkmagic.core.matter.agent.action.MeleeAttack;
import torrotia.com.darkmagic.core.matter.agent.action.MoveAction;
import torrotia.com.darkmagic.core.matter.agent.action.ai.Brain;
import torrotia.com.darkmagic.core.matter.agent.action.ai.CompositeBrain;
import torrotia.com.darkmagic.core.matter.agent.action.ai.resolver.ActionResolver;
import torrotia.com.darkmagic.core.matter.agent.action.ai.resolver.active.AttackOnSightResolver;
import torrotia.com.darkmagic.core.matter.agent.action.ai.resolver.active.planning.MeleeReplanResolver;
import torrotia.com.darkmagic.core.matter.agent.action.ai.resolver.active.planning.PlanResolver;
import torrotia.com.darkmagic.core.matter.agent.action.ai.resolver.active.planning.RangedPlanResolver;
import torrotia.com.darkmagic.core.matter.agent.action.plan.Plan;
import torrotia.com.darkmagic.core.matter.agent.control.AbstractWalkingAgent;
import torrotia.com.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.com.darkmagic.core.matter.projectile.FlyingWeb;
import torrotia.com.darkmagic.core.util.Ticker;
import torrotia.com.darkmagic.io.graphics.ColorFilter;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CardinalDirectionAnimSet;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;
import java.util.function.Supplier;

public class GiantBrownSpider extends AbstractWalkingAgent {

    /**
     * Passed to the parent constructor as a factory, so each spider gets its own brain, idle
     * ticker and attack-stage ticker instead of sharing them.
     */
    private static Brain getBrain(final ControllableAgent agent) {

        return new CompositeBrain(
                agent,
                new WebIdleResolver(),
                new AttackOnSightResolver(new MixedAttacksPlanResolver(), 10, 6),
                12);
    }


    public GiantBrownSpider(final ObjectNode json, final EventFactory eventFactory, final String id) {
        // Starts with a Quantity of 2. The shadow and the east-facing standing frame are added
        // after super returns because field initialisers such as standingAnims run only once the
        // parent constructor has finished.
        super(json, eventFactory, id, new Quantity(2L), GiantBrownSpider::getBrain);
        instructions.add(Matter.getShadowInstruction(0, PixelPoint.of(0,6), CommonGraphicalZLevels.INTERACTOR_Z.z));
        instructions.add(standingAnims.get(CardinalDirection.E));
        damageIndicator = new DamageIndicator(new ColorFilter(1.0F, 0.0F, 0.0F, 1.0F, 2));
    }


    @Override
    protected boolean shouldPersistDestroyed() {
        return true;
    }

    @Override
    public MoveAction createMoveAction(final CardinalDirection d) {
        return new BasicMoveAction(this, 10, d, moveAnims, $ -> {});
    }


    @Override
    public Optional<Action> createAttackAction(final ActionType.Attack code, final CardinalDirection d) {
        // Only A2 produces a web; A1 and any other code fall through to the melee bite, so the
        // plan resolvers below rely on A2 being ranged and A1 being melee.
        if(code == ActionType.Attack.A2) {
            return Optional.of(flyingWebAttack(d, true));
        }
        return Optional.of(new MeleeAttack(this, d, attackAnims, 2, 6));
    }

    /**
     * Shared by the A2 attack (noisy) and the idle resolver (silent); a new FlyingWeb is built on
     * every call, so each action launches its own projectile.
     */
    private Action flyingWebAttack(final CardinalDirection d, final boolean isNoisy) {
        return new LaunchProjectileAction(
                this,
                new FlyingWeb(this, d, 3, isNoisy),
                0, attackAnims, 12, 4);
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
            StaticSpriteAsset.giant_brown_spider.config, CommonGraphicalZLevels.INTERACTOR_Z, 3,
            Tuple.of(4, 7), Tuple.of(8, 11), Tuple.of(12, 15), Tuple.of(16, 19),
            false
    );

    private final CardinalDirectionAnimSet standingAnims = CardinalDirectionAnimSet.staticSet(
            StaticSpriteAsset.giant_brown_spider.config, CommonGraphicalZLevels.INTERACTOR_Z, 0, 1, 2, 3
    );
    /**
     * Alias of standingAnims, so a bite shows the static facing frame and has no separate attack
     * animation.
     */
    private final CardinalDirectionAnimSet attackAnims = standingAnims;


    /**
     * Chooses between the ranged web plan and the melee plan for each attack decision. A
     * pinned-looking target is always bitten. Otherwise the stage ticker is advanced: on the call
     * where it reports one tick the ranged plan is used, and on other calls a coin flip decides.
     */
    private static final class MixedAttacksPlanResolver implements PlanResolver {

        private final RangedPlanResolver rangedPlanResolver;
        private final MeleeReplanResolver meleeReplanResolver = new MeleeReplanResolver(true, ActionType.Attack.A1);
        private final Ticker stage = new Ticker(2);

        public MixedAttacksPlanResolver() {
            rangedPlanResolver = new RangedPlanResolver(3, ActionType.Attack.A2, 10);
        }

        @Override
        public Optional<Plan> getAttackPlan(final Board board, final ControllableAgent agent, final Agent target) {

            // Wrapped in suppliers so that only the resolver actually chosen is asked for a plan.
            final Supplier<Optional<Plan>> melee = () -> meleeReplanResolver.getAttackPlan(board, agent, target);
            final Supplier<Optional<Plan>> ranged = () -> rangedPlanResolver.getAttackPlan(board, agent, target);

            // This check comes before stage.next(), so decisions against a pinned target do not
            // advance the ticker.
            if(target.appearsToBePinned()) {
                return melee.get();
            }

            stage.next();
            if(stage.getTicks() == 1) {
                return ranged.get();
            } else {
                // nextInt(2) returns 0 or 1 with equal odds: 0 picks the web plan and 1 the melee
                // plan.
                return RandomUtil.get().nextInt(2) == 0 ? ranged.get() : melee.get();
            }
        }
    }


    /**
     * waitingTicker.next is given a no-op for one outcome and, for the other, a supplier that
     * picks a random act. The web branch casts the agent to GiantBrownSpider, so any other agent
     * type would throw ClassCastException there.
     */
    private static final class WebIdleResolver implements ActionResolver {

        private final Ticker waitingTicker = new Ticker(4);

        @Override
        public Optional<Action> resolve(final Board board, final ControllableAgent agent, final Action.Status previousActionStatus) {
            return waitingTicker.next(() -> {}, () -> {

                // One roll in six (a 0 from nextInt(6)) fires a silent web in a random direction;
                // the other five rolls ask createMoveAction for a move in a random direction.
                if(RandomUtil.get().nextInt(6) == 0) {
                    return ((GiantBrownSpider)agent).flyingWebAttack(CardinalDirection.randomDirection(), false);
                } else {
                    return agent.createMoveAction(CardinalDirection.randomDirection());
                }
            });
        }
    }
}
