/*
 * Defines a walking enemy agent whose brain pairs an idle resolver with an attack-on-sight
 * resolver that asks the nested Planning class for plans, plus the board pieces that bring it into
 * play. A Sitting blocker, when interacted with by a null agent, changes its sprite frame and
 * starts a 20-count ticker whose callback triggers its event. A Standup event clears the simple
 * interactor at its stored position and places a fresh SkelMage there as the boss, handing on an
 * optional death event that fires when damage kills the mage. Planning mixes a scripted
 * mine-placing attack with random steps and a ranged orb plan; PlaceMinesAction scatters SkelMine
 * projectiles around the mage, and SkelOrb is the ranged shot.
 */
package torrotia.com.darkmagic.core.matter.agent.enemy;

import torrotia.com.avivutil.RandomUtil;
import torrotia.com.avivutil.Require;
import torrotia.com.avivutil.Tuple;
import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.event.InteractorEvent;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.matter.Matter;
import torrotia.com.darkmagic.core.matter.Quantity;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.agent.action.Action;
import torrotia.com.darkmagic.core.matter.agent.action.ActionType;
import torrotia.com.darkmagic.core.matter.agent.action.BasicMoveAction;
import torrotia.com.darkmagic.core.matter.agent.action.InteractAction;
import torrotia.com.darkmagic.core.matter.agent.action.LaunchProjectileAction;
import torrotia.com.darkmagic.core.matter.agent.action.MoveAction;
import torrotia.com.darkmagic.core.matter.agent.action.NullAction;
import torrotia.com.darkmagic.core.matter.agent.action.WaitAction;
import torrotia.com.darkmagic.core.matter.agent.action.ai.CompositeBrain;
import torrotia.com.darkmagic.core.matter.agent.action.ai.resolver.active.AttackOnSightResolver;
import torrotia.com.darkmagic.core.matter.agent.action.ai.resolver.active.planning.PlanResolver;
import torrotia.com.darkmagic.core.matter.agent.action.ai.resolver.idle.IdleActionResolver;
import torrotia.com.darkmagic.core.matter.agent.action.plan.Plan;
import torrotia.com.darkmagic.core.matter.agent.action.plan.PreplannedPlan;
import torrotia.com.darkmagic.core.matter.agent.action.plan.RangedAttackPlan;
import torrotia.com.darkmagic.core.matter.agent.action.plan.Replan;
import torrotia.com.darkmagic.core.matter.agent.control.AbstractWalkingAgent;
import torrotia.com.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.com.darkmagic.core.matter.interactor.BasicBlocker;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.core.matter.interactor.SimpleInteractor;
import torrotia.com.darkmagic.core.matter.projectile.AbstractMine;
import torrotia.com.darkmagic.core.matter.projectile.AbstractStandardProjectile;
import torrotia.com.darkmagic.core.matter.projectile.ExplodingProjectile;
import torrotia.com.darkmagic.core.matter.projectile.Projectile;
import torrotia.com.darkmagic.core.matter.terrain.Terrain;
import torrotia.com.darkmagic.core.util.Ticker;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.AnimationSequence;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CardinalDirectionAnimSet;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.com.darkmagic.io.graphics.renderinstruction.SequentialAnimationSequence;
import torrotia.com.darkmagic.io.graphics.renderinstruction.SimpleInstruction;
import torrotia.com.darkmagic.io.sound.StaticSoundAsset;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Queue;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class SkelMage extends AbstractWalkingAgent {

    /**
     * Set only by Standup through setDeathEvent; stays null for a mage built any other way, so its
     * death then triggers nothing.
     */
    private InteractorEvent deathEvent;

    public SkelMage(ObjectNode json, EventFactory eventFactory, String id) {
        // Each mage gets its own Planning instance, so the special-attack ticker inside it is
        // never shared between mages.
        super(json, eventFactory, id, new Quantity(16L), (a) -> new CompositeBrain(a, new IdleActionResolver(), new AttackOnSightResolver(new Planning(), 16, 12), 10));
        instructions.add(Matter.getShadowInstruction(0, PixelPoint.of(-2, 20), CommonGraphicalZLevels.INTERACTOR_Z.z));
        // standingAnims is declared at the bottom of the class, but as an instance field
        // initializer it is assigned after super(...) returns and before this line runs, so it is
        // never null here.
        instructions.add(standingAnims.get(CardinalDirection.E));
    }

    protected boolean shouldPersistDestroyed() {
        return true;
    }

    /**
     * A pinned mage gets a NullAction instead of a move, and the move's completion callback does
     * nothing.
     */
    public MoveAction createMoveAction(CardinalDirection direction) {
        if (isPinned) {
            return new NullAction(this);
        }
        return new BasicMoveAction(this, 18, direction, moveAnims, (e) -> {
        });
    }

    /**
     * Only A1 (an orb of range 8) and A2 (mine placement) produce actions; Planning calls
     * orElseThrow on both, so removing either case would make those plans throw.
     */
    public Optional<Action> createAttackAction(ActionType.Attack code, CardinalDirection direction) {
        switch (code) {
            case A1:
                return Optional.of(new LaunchProjectileAction(this, new SkelOrb(this, direction, 8), 0, attackAnims, 14, 6));
            case A2:
                return Optional.of(new PlaceMinesAction(this, direction, attackAnims));
        }
        return Optional.empty();
    }

    /**
     * Every Ymse code, whatever its value, maps to a plain interaction.
     */
    public Optional<Action> createYmseAction(ActionType.Ymse code) {
        return Optional.of(new InteractAction(this));
    }

    public void setStandingAnimation() {
        setMainRenderInstruction(standingAnims.get(getCurrentDirection()));
    }

    /**
     * The death event receives this mage as its interactor, and the life maximum is then forced to
     * zero once death is reported.
     */
    @Override
    public Interactor.DamageResult receiveDamage(CardinalDirection direction, Board board, int damage) {
        Interactor.DamageResult result = super.receiveDamage(direction, board, damage);
        if (result.isDeath) {
            Optional.ofNullable(deathEvent).ifPresent(ev -> ev.trigger(this));
            getLife().setMax(0L);
        }
        return result;
    }

    /**
     * Squares already holding a projectile are refused on top of the inherited checks, so the mage
     * never walks onto its own mines or orbs.
     */
    @Override
    public boolean canMoveTo(Board board, Point2 dest, CardinalDirection direction) {
        return super.canMoveTo(board, dest, direction) &&
                board.get(dest, Basket::getProjectile).isEmpty();
    }

    private void setDeathEvent(InteractorEvent deathEvent) {
        this.deathEvent = deathEvent;
    }

    /**
     * Blocker drawn from the first frame of the mage sprite until woken.
     */
    public static class Sitting extends BasicBlocker {

        private Ticker ticker;
        private InteractorEvent event;

        public Sitting(ObjectNode json, EventFactory eventFactory, String id) {
            // The JSON "id" field, when present, overrides the id supplied by the loader.
            super(Optional.ofNullable(json.get("id")).map(JsonNode::asText).orElse(id), Collections.singletonList(new SimpleInstruction(StaticSpriteAsset.skel_mage.config, CommonGraphicalZLevels.INTERACTOR_Z.z, PixelPoint.zero(), 0)));
            // When "eventId" is absent, event stays null and everyTick never does anything.
            Optional.ofNullable(json.get("eventId")).map(JsonNode::asText).map(eventFactory::create).ifPresent(e -> event = e);
        }

        public void afterBoardInit(Board board) {
            Optional.ofNullable(event).ifPresent(ev -> ev.afterBoardInit(board, getPosition()));
        }

        @Override
        public boolean shouldPersistPositionInfo() {
            return true;
        }

        @Override
        public void everyTick(Board board) {
            // Before wake() creates the ticker, or when no event was configured, ticking is a
            // no-op.
            if (event == null || ticker == null) {
                return;
            }

            ticker.next(() -> event.trigger(null), false);
        }

        /**
         * Any real agent is turned away with false; only a null agent wakes the blocker, and each
         * such call replaces the ticker, restarting its countdown.
         */
        @Override
        public boolean interact(Board board, Agent agent) {
            if (agent != null) {
                return false;
            }

            wake();
            return true;
        }

        private void wake() {
            // The cast holds because the constructor passes exactly one SimpleInstruction; index 1
            // switches to the next frame of the same sprite.
            SimpleInstruction instruction = (SimpleInstruction) getRenderInstructions().get(0);
            instruction.setIndex(1);
            ticker = new Ticker(20);
        }
    }

    public static class Standup implements InteractorEvent {

        private final Point2 position;
        private final String deathEventReference;
        private InteractorEvent deathEvent;

        /**
         * "position" is read as an object node and is required; "deathEventReference" is optional
         * and resolved later.
         */
        public Standup(ObjectNode json) {
            position = new Point2((ObjectNode) json.get("position"));
            deathEventReference = Optional.ofNullable(json.get("deathEventReference")).map(JsonNode::asText).orElse(null);
        }

        /**
         * Must run before afterBoardInit and trigger, otherwise deathEvent is still null and the
         * spawned mage gets no death event.
         */
        public void afterEventsLoaded(EventFactory eventFactory) {
            Optional.ofNullable(deathEventReference).ifPresent(ref -> deathEvent = eventFactory.create(ref));
        }

        @Override
        public void afterBoardInit(Board board, Point2 position) {
            Optional.ofNullable(deathEvent).ifPresent(ev -> ev.afterBoardInit(board, position));
        }

        @Override
        public void trigger(Interactor interactor) {
            // Removes the simple interactor at the stored position so that square is free for the
            // agent placed below.
            Globals.logic.getBoard().clear(position, Basket::clearSimpleInteractor).persistDestroyed();

            // Built from an empty JSON object and an empty event factory, with a random UUID so
            // repeated spawns never share an id.
            SkelMage mage = new SkelMage(Globals.objectMapper.createObjectNode(), EventFactory.empty(), UUID.randomUUID().toString());
            Optional.ofNullable(deathEvent).ifPresent(mage::setDeathEvent);
            mage.setCurrentDirection(CardinalDirection.S);
            mage.setStandingAnimation();

            // The mage is registered as boss before it is put on the board.
            Globals.logic.setBoss(mage);
            Globals.logic.getBoard().setAgent(mage, position);
        }
    }

    private static class Planning implements PlanResolver {

        /**
         * Drives how often the scripted mine attack is chosen instead of a normal plan.
         */
        private final Ticker specialAttackTicker = new Ticker(4);

        public Optional<Plan> getAttackPlan(Board board, ControllableAgent agent, Agent target) {

            // While the ticker is at zero, the plan is: wait 10, place mines facing south, wait
            // 10; advancing the ticker first keeps the next call from repeating it.
            if (specialAttackTicker.isZero()) {
                specialAttackTicker.next();
                // Suppliers defer action creation until the PreplannedPlan reaches each step.
                Queue<Supplier<Action>> actions = new LinkedList<>();
                actions.add(() -> new WaitAction(10));
                actions.add(() -> agent.createAttackAction(ActionType.Attack.A2, CardinalDirection.S).orElseThrow());
                agent.createAttackAction(ActionType.Attack.A2, CardinalDirection.S);
                actions.add(() -> new WaitAction(10));
                return Optional.of(new PreplannedPlan(actions));
            }

            // nextInt(3) == 0 happens one time in three: then a random step is tried first and the
            // ranged plan is the fallback; otherwise the order is reversed.
            Optional<Plan> plan = RandomUtil.get().nextInt(3) == 0 ?
                    randomMove(board, agent).or(() -> getMainPlan(board, agent, target)) :
                    getMainPlan(board, agent, target).or(() -> randomMove(board, agent));
            // The ticker only advances when some plan was produced, so failed planning calls do
            // not bring the special attack closer.
            if (plan.isPresent()) {
                specialAttackTicker.next();
            }
            return plan;
        }

        /**
         * Starts at a random direction and steps through next() until it returns to the start,
         * taking the first passable neighbour; returns empty when every tried direction is
         * blocked.
         */
        private Optional<Plan> randomMove(Board board, ControllableAgent agent) {
            CardinalDirection dir = CardinalDirection.randomDirection();
            CardinalDirection candidate = dir;
            do {
                // Copied into a fresh local because candidate is reassigned and so cannot be
                // captured by the lambda below.
                CardinalDirection moveDir = candidate;
                if (board.isPassable(agent, agent.getPosition().add(moveDir.dir), moveDir)) {
                    Queue<Supplier<Action>> actions = new LinkedList<>();
                    actions.add(() -> agent.createMoveAction(moveDir));
                    actions.add(() -> new WaitAction(10));
                    return Optional.of(new PreplannedPlan(actions));
                }
                candidate = candidate.next();
            } while (candidate != dir);
            return Optional.empty();
        }

        private Optional<Plan> getMainPlan(Board board, ControllableAgent agent, Agent target) {
            // The Replan wraps a RangedAttackPlan that moves with createMoveAction and fires A1
            // orbs, waiting 5 after it finishes; the filter turns an infeasible plan into empty so
            // the caller's fallback runs.
            return Optional.<Plan>of(new Replan(() -> new RangedAttackPlan(agent, target, agent::createMoveAction, (d) -> agent.createAttackAction(ActionType.Attack.A1, d).orElseThrow(), 6).withWaitTimeAfterFinish(5)))
                    .filter(p -> p.planningAndFeasibility(board));
        }
    }

    /**
     * A 30-count action that holds the attack pose and places all mines at once on the step where
     * the ticker reads releaseTime.
     */
    private class PlaceMinesAction implements Action {

        public final Agent agent;
        public final CardinalDirection direction;
        private final AnimationSequence animationSequence;
        private final Ticker ticker;
        private final int releaseTime;

        private PlaceMinesAction(Agent agent, CardinalDirection direction, CardinalDirectionAnimSet animSet) {
            this.agent = agent;
            this.direction = direction;
            this.animationSequence = animSet.get(direction);
            this.ticker = new Ticker(30);
            this.releaseTime = 15;
        }

        public Status doStep(Board board) {
            // Stepping an agent that has left the board fails this check.
            Require.isTrue(agent.isInBoard());

            agent.setCurrentDirection(direction);
            agent.setMainRenderInstruction(animationSequence);
            // The first step only shows the current frame; every later step advances the
            // animation.
            if (ticker.getTicks() != 0) {
                animationSequence.increment();
            }

            if (ticker.getTicks() == releaseTime) {
                trigger(board);
            }

            // The action reports FINISHED on the step where the ticker's next() returns true,
            // ONGOING until then.
            return ticker.next(() -> {
            }) ? Status.FINISHED : Status.ONGOING;
        }

        private void trigger(Board board) {
            Globals.soundInstructionService.play(StaticSoundAsset.magic2.config);
            // A cell gets a mine only if its terrain lets agents stand there, any simple
            // interactor on it is occupiable, and it holds no projectile and no agent; failed
            // cells are skipped silently.
            Consumer<Point2> addMine = offset -> {
                // Offsets are relative to the enclosing mage, which is also the agent
                // createAttackAction passes in; for example a mage at (5,5) with offset (2,0)
                // places at (7,5).
                Point2 pos = SkelMage.this.getPosition().add(offset);
                if (board.getTerrain(pos).filter(Terrain::canBeOccupiedByAgent).isPresent() &&
                        board.get(pos, Basket::getSimpleInteractor).map(SimpleInteractor::isOccupyAbleByAgent).orElse(true) &&
                        board.get(pos, Basket::getProjectile).isEmpty() &&
                        board.get(pos, Basket::getAgent).isEmpty()) {
                    board.setProjectile(new SkelMine(), pos);
                }
            };

            // Eighteen offsets in all: eight near cells, eight farther out, and two at distance
            // six on the vertical axis.
            addMine.accept(Point2.of(0, +1));
            addMine.accept(Point2.of(0, -1));
            addMine.accept(Point2.of(-2, 0));
            addMine.accept(Point2.of(2, 0));
            addMine.accept(Point2.of(1, -2));
            addMine.accept(Point2.of(-1, -2));
            addMine.accept(Point2.of(1, 2));
            addMine.accept(Point2.of(-1, 2));

            addMine.accept(Point2.of(0, 4));
            addMine.accept(Point2.of(0, -4));
            addMine.accept(Point2.of(-4, 0));
            addMine.accept(Point2.of(4, 0));
            addMine.accept(Point2.of(3, -4));
            addMine.accept(Point2.of(-3, -4));
            addMine.accept(Point2.of(3, 4));
            addMine.accept(Point2.of(-3, 4));

            addMine.accept(Point2.of(0, 6));
            addMine.accept(Point2.of(0, -6));
        }

        public void killCleanup(Board board) {

        }
    }

    /**
     * Ranged shot fired by the A1 attack; exploding at its end leaves an ExplodingProjectile in
     * its final cell.
     */
    private static class SkelOrb extends AbstractStandardProjectile implements Projectile {

        private final AnimationSequence sequence = new SequentialAnimationSequence(
                StaticSpriteAsset.projectiles.config,
                CommonGraphicalZLevels.PROJECTILE_Z.z, 2, 7, 10);
        private final List<InternalRenderInstruction> instruction = Collections.singletonList(sequence);

        private final Supplier<Projectile> reflect;

        private SkelOrb(Interactor caster, CardinalDirection direction, int range) {
            // The filter rejects the caster itself, so the orb does not hit the mage that launched
            // it.
            super(direction, range, 5, 2, d -> d != caster);
            // An orb fired north is drawn at the middle Z level instead of the projectile level.
            if (direction == CardinalDirection.N) {
                getMainAnimation().setZLevel(CommonGraphicalZLevels.MIDDLE_Z.z);
            }
            // A reflected orb flies back the opposite way with the same range but a null caster,
            // so its filter excludes no interactor, including the mage that fired it.
            reflect = () -> new SkelOrb(null, direction.getReverse(), range);
        }

        public List<InternalRenderInstruction> getRenderInstructions() {
            return instruction;
        }

        public int getRank() {
            return 1;
        }

        protected AnimationSequence getMainAnimation() {
            return sequence;
        }

        protected void customInitActions(Board board) {
            Globals.soundInstructionService.play(StaticSoundAsset.release2.config);
        }

        protected void customEndActions(Board board, Point2 position) {
            Globals.soundInstructionService.play(StaticSoundAsset.explosion.config);
            AnimationSequence sequence = new SequentialAnimationSequence(StaticSpriteAsset.projectiles.config,
                    CommonGraphicalZLevels.PROJECTILE_Z.z, 1, 11, 13);
            board.setProjectile(new ExplodingProjectile(sequence), position);
        }

        protected Projectile reflect() {
            return reflect.get();
        }
    }

    /**
     * Mine placed by PlaceMinesAction; like the orb, it ends by leaving an ExplodingProjectile in
     * its cell.
     */
    private static class SkelMine extends AbstractMine implements Projectile {
        public SkelMine() {
            super(sequence(), 250, 2);
        }

        /**
         * Static because it is called inside the super(...) arguments, where instance methods
         * cannot yet be used.
         */
        private static AnimationSequence sequence() {
            return new SequentialAnimationSequence(StaticSpriteAsset.projectiles.config,
                    CommonGraphicalZLevels.PROJECTILE_Z.z, 2, 7, 10);
        }

        protected void customEndActions(Board board, Point2 position) {
            AnimationSequence sequence = new SequentialAnimationSequence(StaticSpriteAsset.projectiles.config,
                    CommonGraphicalZLevels.PROJECTILE_Z.z, 1, 11, 13);
            board.setProjectile(new ExplodingProjectile(sequence), position);
            Globals.soundInstructionService.play(StaticSoundAsset.explosion.config);
        }
    }

    /**
     * One frame range per direction, taken from the same sprite sheet as the other sets.
     */
    private final CardinalDirectionAnimSet moveAnims = CardinalDirectionAnimSet.sequentialSet(
            StaticSpriteAsset.skel_mage.config, CommonGraphicalZLevels.INTERACTOR_Z, 3,
            Tuple.of(6, 11), Tuple.of(12, 17), Tuple.of(18, 23), Tuple.of(24, 29), false);

    /**
     * One fixed frame per direction, shown while an attack action runs.
     */
    private final CardinalDirectionAnimSet attackAnims = CardinalDirectionAnimSet.staticSet(
            StaticSpriteAsset.skel_mage.config, CommonGraphicalZLevels.INTERACTOR_Z, 30, 31, 32, 33);

    /**
     * One fixed frame per direction, chosen by setStandingAnimation from the current facing.
     */
    private final CardinalDirectionAnimSet standingAnims = CardinalDirectionAnimSet.staticSet(
            StaticSpriteAsset.skel_mage.config, CommonGraphicalZLevels.INTERACTOR_Z, 2, 3, 4, 5);
}
