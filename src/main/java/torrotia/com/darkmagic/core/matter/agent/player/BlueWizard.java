/*
 * A walking wizard agent whose look comes from a sprite asset that is read from the map JSON,
 * defaulted, or passed in. toJson writes that asset back, so it survives a save and reload. The
 * constructor builds four direction-keyed animation sets from the asset, used for standing,
 * walking, quick orb casts and teleports. Attack codes are gated by bits in the progress quantity,
 * which ProgressFlag sets. Kraft refills in steps of one through a ticker while it is below its
 * maximum. Entering a square, whether by walking or by teleporting, runs the same
 * pickup-then-terrain hook.
 */
package torrotia.com.darkmagic.core.matter.agent.player;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.matter.Matter;
import torrotia.com.darkmagic.core.matter.Quantity;
import torrotia.com.darkmagic.core.matter.agent.DamageIndicator;
import torrotia.com.darkmagic.core.matter.agent.Team;
import torrotia.com.darkmagic.core.matter.agent.action.Action;
import torrotia.com.darkmagic.core.matter.agent.action.ActionType;
import torrotia.com.darkmagic.core.matter.agent.action.BasicMoveAction;
import torrotia.com.darkmagic.core.matter.agent.action.InteractAction;
import torrotia.com.darkmagic.core.matter.agent.action.LaunchProjectileAction;
import torrotia.com.darkmagic.core.matter.agent.action.MoveAction;
import torrotia.com.darkmagic.core.matter.agent.action.NullAction;
import torrotia.com.darkmagic.core.matter.agent.action.TeleportAction;
import torrotia.com.darkmagic.core.matter.agent.action.TeleportIndicatorAction;
import torrotia.com.darkmagic.core.matter.agent.action.ai.Brain;
import torrotia.com.darkmagic.core.matter.agent.action.ai.resolver.active.planning.RangedPlanResolver;
import torrotia.com.darkmagic.core.matter.agent.control.AbstractWalkingAgent;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.core.matter.projectile.FlyingOrb;
import torrotia.com.darkmagic.core.matter.visuals.EnergyBall;
import torrotia.com.darkmagic.core.util.Ticker;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.ColorProfileBuilder;
import torrotia.com.darkmagic.io.graphics.asset.SpriteAsset;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CardinalDirectionAnimSet;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.com.darkmagic.io.graphics.renderinstruction.FrameAnimationSequence;
import torrotia.com.darkmagic.io.graphics.renderinstruction.StaticAnimationSequence;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Map;
import java.util.Optional;

public class BlueWizard extends AbstractWalkingAgent {

    /**
     * One animation set per role, each holding a sequence per direction; all four are built from
     * the same sprite asset in the constructor.
     */
    private final CardinalDirectionAnimSet standingAnims;
    private final CardinalDirectionAnimSet moveAnims;
    private final CardinalDirectionAnimSet quickAnims;
    private final CardinalDirectionAnimSet attackAnims;

    /**
     * Kraft starts from a Quantity of 6 and is the pool that everyTick regenerates.
     */
    private final Quantity kraft = new Quantity(6);
    /**
     * A bitmask of unlocked abilities that starts with only the basic bit (1), so a fresh wizard
     * can fire orbs but can't teleport.
     */
    private final Quantity progress = new Quantity(ProgressFlag.basic.val);

    /**
     * Paces kraft regeneration; everyTick resets its count while kraft is full.
     */
    private final Ticker forceRegen = new Ticker(64);

    public BlueWizard(ObjectNode json, EventFactory eventFactory, String id, SpriteAsset spriteAsset) {
        // The brain factory builds a standard brain with a ranged planning resolver for this
        // agent.
        super(json, eventFactory, id, new Quantity(6), agent -> Brain.standard(agent, new RangedPlanResolver()));
        standingAnims = getStandingAnims(spriteAsset);
        moveAnims = getMoveAnims(spriteAsset);
        quickAnims = getQuickAnims(spriteAsset);
        attackAnims = getAttackAnims(spriteAsset);

        // The shadow is added before the east-facing standing animation, which is the first sprite
        // shown and also the one toJson reads the asset from.
        instructions.add(Matter.getShadowInstruction(0, PixelPoint.of(0, 22), CommonGraphicalZLevels.INTERACTOR_Z.z));
        instructions.add(standingAnims.get(CardinalDirection.E));
        // Replaces the superclass damage indicator with the colorOfMagic one.
        damageIndicator = DamageIndicator.colorOfMagic();
    }

    public BlueWizard(ObjectNode json, EventFactory eventFactory, String id) {
        this(json, eventFactory, id, readAsset(json));
    }

    /**
     * A missing asset field falls back to the wiz_red_1 sprite. A present but malformed one fails
     * construction with a RuntimeException wrapping the Jackson error, rather than using the
     * default.
     */
    private static SpriteAsset readAsset(ObjectNode json) {
        return Optional.ofNullable(json.get("asset"))
                .map(node -> {
                    try {
                        return Globals.objectMapper.treeToValue(node, SpriteAsset.class);
                    } catch (JsonProcessingException e) {
                        throw new RuntimeException(e);
                    }
                })
                .orElse(StaticSpriteAsset.wiz_red_1.config);
    }

    /**
     * Builds a wizard with an empty JSON node, no events and the id player.
     */
    public BlueWizard(SpriteAsset asset) {
        this(Globals.objectMapper.createObjectNode(), EventFactory.empty(), "player", asset);
    }

    public BlueWizard() {
        this(StaticSpriteAsset.wiz_red_1.config);
    }

    @Override
    protected boolean shouldPersistDestroyed() {
        return false;
    }

    @Override
    public void setStandingAnimation() {
        setMainRenderInstruction(standingAnims.get(getCurrentDirection()));
    }

    /**
     * A pinned wizard gets a NullAction in place of a move.
     */
    @Override
    public MoveAction createMoveAction(CardinalDirection direction) {
        if (isPinned) return new NullAction(this);
        // The enterSquareActions callback is handed to the move so that pickups and terrain react
        // once the wizard arrives.
        return new BasicMoveAction(this, 9, direction, moveAnims, this::enterSquareActions);
    }

    /**
     * Runs on arrival in a square. Any pickup in the square's basket is collected first, then the
     * terrain there is told it was entered. Either step is skipped when the board returns empty
     * for it.
     */
    private void enterSquareActions(Board board) {
        board.get(getPosition(), Basket::getPickup).ifPresent(p -> p.pickupBy(this, board));
        board.getTerrain(getPosition()).ifPresent(p -> p.enteredBy(this, board));
    }

    @Override
    public Optional<Action> createAttackAction(ActionType.Attack code, CardinalDirection direction) {
        // Each case first checks its progress bit; if the bit is clear the result is empty and no
        // action is built. A1 launches a new FlyingOrb in the given direction with the quick
        // animations. A2 teleports using the attack animations and the same arrival hook as
        // walking. A3 shows the teleport indicator. Any other attack code throws
        // IllegalStateException.
        return switch (code) {
            case A1 -> ifProgress(ProgressFlag.basic.val).map(s -> new LaunchProjectileAction(this,
                    new FlyingOrb(this, direction, 4), 1, quickAnims, 14, 3));
            case A2 -> ifProgress(ProgressFlag.teleport.val)
                    .map(s -> new TeleportAction(this, 3, attackAnims, this::enterSquareActions));
            case A3 -> ifProgress(ProgressFlag.teleport.val).map(s -> new TeleportIndicatorAction(this));
            default -> throw new IllegalStateException();
        };
    }

    /**
     * Returns a present placeholder when any bit of mask is set in the progress level, which lets
     * callers chain map. Example: level 1 with mask 2 gives 1 & 2 = 0, so empty; with level 3, 3 &
     * 2 = 2, so present.
     */
    private Optional<Object> ifProgress(long mask) {
        return (getProgress().getLevel() & mask) > 0 ? Optional.of(new Object()) : Optional.empty();
    }

    /**
     * The code is ignored, and every such request becomes an InteractAction.
     */
    @Override
    public Optional<Action> createYmseAction(ActionType.Ymse code) {
        return Optional.of(new InteractAction(this));
    }

    @Override
    public Interactor.DamageResult receiveDamage(CardinalDirection direction, Board board, int damage) {
        // Damage handling is left to the superclass; only a death result adds an EnergyBall visual
        // at the wizard's last known position.
        Interactor.DamageResult result = super.receiveDamage(direction, board, damage);
        if (result.isDeath) {
            board.setVisual(new EnergyBall(), getLastKnownPosition());
        }
        return result;
    }

    @Override
    public Team getTeam() {
        return Team.ALPHA;
    }

    @Override
    public Quantity getKraft() {
        return kraft;
    }

    @Override
    public void everyTick(Board board) {
        super.everyTick(board);
        // super.everyTick runs first. While kraft is at or above its maximum, the ticker count is
        // held at 0, so regeneration starts a fresh interval once kraft drops. Below the maximum,
        // each ticker firing adds 1.
        if (getKraft().getLevel() >= getKraft().getMax()) {
            forceRegen.setTicks(0);
            return;
        }
        forceRegen.next(() -> getKraft().increase(1));
    }

    @Override
    public Quantity getProgress() {
        return progress;
    }

    /**
     * Single-bit masks kept in the progress level: basic 1, teleport 2, and the three language
     * levels 4, 8 and 64, which leaves the values 16 and 32 without a flag.
     */
    public enum ProgressFlag {
        basic(1 << 0),
        teleport(1 << 1),
        avalean_language_progress_l1(1 << 2),
        avalean_language_progress_l2(1 << 3),
        avalean_language_progress_l3(1 << 6);
        public final long val;

        /**
         * ORs the flag into the level and keeps the other bits, so adding the same flag twice
         * passes the same value to setLevel. Example: level 1 plus teleport gives 1 | 2 = 3.
         */
        public static void add(Quantity progress, ProgressFlag flag) {
            long level = progress.getLevel();
            level |= flag.val;
            progress.setLevel(level);
        }

        ProgressFlag(int val) { this.val = val; }
    }

    /**
     * Stores the east standing animation's asset under the key asset, the same key readAsset looks
     * for, so a saved wizard reloads with the same sprite.
     */
    @Override
    public ObjectNode toJson() {
        ObjectNode json = super.toJson();
        json.putPOJO("asset", standingAnims.get(CardinalDirection.E).getAsset());
        return json;
    }

    /**
     * Standing set: three looping two-frame sequences and one single static frame, all drawn from
     * the given asset.
     */
    private static CardinalDirectionAnimSet getStandingAnims(SpriteAsset asset) {
        return new CardinalDirectionAnimSet(
                new FrameAnimationSequence(asset, CommonGraphicalZLevels.INTERACTOR_Z.z, List.of(
                        FrameAnimationSequence.Frame.of(0, 180),
                        FrameAnimationSequence.Frame.of(44, 16)
                )),
                new FrameAnimationSequence(asset, CommonGraphicalZLevels.INTERACTOR_Z.z, List.of(
                        FrameAnimationSequence.Frame.of(1, 180),
                        FrameAnimationSequence.Frame.of(45, 16)
                )),
                new FrameAnimationSequence(asset, CommonGraphicalZLevels.INTERACTOR_Z.z, List.of(
                        FrameAnimationSequence.Frame.of(2, 180),
                        FrameAnimationSequence.Frame.of(46, 16)
                )),
                new StaticAnimationSequence(asset, CommonGraphicalZLevels.INTERACTOR_Z, PixelPoint.zero(), 3),
                false
        );
    }

    /**
     * Walking set: a four-frame cycle for each direction.
     */
    private static CardinalDirectionAnimSet getMoveAnims(SpriteAsset asset) {
        return new CardinalDirectionAnimSet(
                new FrameAnimationSequence(asset, CommonGraphicalZLevels.INTERACTOR_Z.z, List.of(
                        FrameAnimationSequence.Frame.of(4, 3),
                        FrameAnimationSequence.Frame.of(5, 5),
                        FrameAnimationSequence.Frame.of(6, 3),
                        FrameAnimationSequence.Frame.of(7, 5)
                )),
                new FrameAnimationSequence(asset, CommonGraphicalZLevels.INTERACTOR_Z.z, List.of(
                        FrameAnimationSequence.Frame.of(8, 3),
                        FrameAnimationSequence.Frame.of(9, 5),
                        FrameAnimationSequence.Frame.of(10, 3),
                        FrameAnimationSequence.Frame.of(11, 5)
                )),
                new FrameAnimationSequence(asset, CommonGraphicalZLevels.INTERACTOR_Z.z, List.of(
                        FrameAnimationSequence.Frame.of(12, 3),
                        FrameAnimationSequence.Frame.of(13, 5),
                        FrameAnimationSequence.Frame.of(14, 3),
                        FrameAnimationSequence.Frame.of(15, 5)
                )),
                new FrameAnimationSequence(asset, CommonGraphicalZLevels.INTERACTOR_Z.z, List.of(
                        FrameAnimationSequence.Frame.of(16, 3),
                        FrameAnimationSequence.Frame.of(17, 5),
                        FrameAnimationSequence.Frame.of(18, 3),
                        FrameAnimationSequence.Frame.of(19, 5)
                )),
                false
        );
    }

    /**
     * Attack set, used for teleport. Each eight-frame sequence ends on the frame index that the
     * standing sequence in the same position opens with (0, 1, 2, 3).
     */
    private static CardinalDirectionAnimSet getAttackAnims(SpriteAsset asset) {
        return new CardinalDirectionAnimSet(
                new FrameAnimationSequence(asset, CommonGraphicalZLevels.INTERACTOR_Z.z, List.of(
                        FrameAnimationSequence.Frame.of(20, 2),
                        FrameAnimationSequence.Frame.of(21, 2),
                        FrameAnimationSequence.Frame.of(22, 1),
                        FrameAnimationSequence.Frame.of(23, 1),
                        FrameAnimationSequence.Frame.of(24, 1),
                        FrameAnimationSequence.Frame.of(25, 4),
                        FrameAnimationSequence.Frame.of(20, 2),
                        FrameAnimationSequence.Frame.of(0, 2)
                )),
                new FrameAnimationSequence(asset, CommonGraphicalZLevels.INTERACTOR_Z.z, List.of(
                        FrameAnimationSequence.Frame.of(26, 2),
                        FrameAnimationSequence.Frame.of(27, 2),
                        FrameAnimationSequence.Frame.of(28, 1),
                        FrameAnimationSequence.Frame.of(29, 1),
                        FrameAnimationSequence.Frame.of(30, 1),
                        FrameAnimationSequence.Frame.of(31, 4),
                        FrameAnimationSequence.Frame.of(26, 2),
                        FrameAnimationSequence.Frame.of(1, 2)
                )),
                new FrameAnimationSequence(asset, CommonGraphicalZLevels.INTERACTOR_Z.z, List.of(
                        FrameAnimationSequence.Frame.of(32, 2),
                        FrameAnimationSequence.Frame.of(33, 2),
                        FrameAnimationSequence.Frame.of(34, 1),
                        FrameAnimationSequence.Frame.of(35, 1),
                        FrameAnimationSequence.Frame.of(36, 1),
                        FrameAnimationSequence.Frame.of(37, 4),
                        FrameAnimationSequence.Frame.of(32, 2),
                        FrameAnimationSequence.Frame.of(2, 2)
                )),
                new FrameAnimationSequence(asset, CommonGraphicalZLevels.INTERACTOR_Z.z, List.of(
                        FrameAnimationSequence.Frame.of(38, 2),
                        FrameAnimationSequence.Frame.of(39, 2),
                        FrameAnimationSequence.Frame.of(40, 1),
                        FrameAnimationSequence.Frame.of(41, 1),
                        FrameAnimationSequence.Frame.of(42, 1),
                        FrameAnimationSequence.Frame.of(43, 4),
                        FrameAnimationSequence.Frame.of(38, 2),
                        FrameAnimationSequence.Frame.of(3, 2)
                )),
                true
        );
    }

    /**
     * Quick set, used for the orb cast: five-frame sequences that skip some of the attack frames
     * and likewise end on frame 0, 1, 2 or 3.
     */
    private static CardinalDirectionAnimSet getQuickAnims(SpriteAsset asset) {
        return new CardinalDirectionAnimSet(
                new FrameAnimationSequence(asset, CommonGraphicalZLevels.INTERACTOR_Z.z, List.of(
                        FrameAnimationSequence.Frame.of(21, 2),
                        FrameAnimationSequence.Frame.of(22, 1),
                        FrameAnimationSequence.Frame.of(23, 1),
                        FrameAnimationSequence.Frame.of(25, 6),
                        FrameAnimationSequence.Frame.of(0, 4)
                )),
                new FrameAnimationSequence(asset, CommonGraphicalZLevels.INTERACTOR_Z.z, List.of(
                        FrameAnimationSequence.Frame.of(27, 2),
                        FrameAnimationSequence.Frame.of(28, 1),
                        FrameAnimationSequence.Frame.of(29, 1),
                        FrameAnimationSequence.Frame.of(31, 6),
                        FrameAnimationSequence.Frame.of(1, 4)
                )),
                new FrameAnimationSequence(asset, CommonGraphicalZLevels.INTERACTOR_Z.z, List.of(
                        FrameAnimationSequence.Frame.of(33, 2),
                        FrameAnimationSequence.Frame.of(34, 1),
                        FrameAnimationSequence.Frame.of(35, 1),
                        FrameAnimationSequence.Frame.of(37, 6),
                        FrameAnimationSequence.Frame.of(2, 4)
                )),
                new FrameAnimationSequence(asset, CommonGraphicalZLevels.INTERACTOR_Z.z, List.of(
                        FrameAnimationSequence.Frame.of(39, 2),
                        FrameAnimationSequence.Frame.of(40, 1),
                        FrameAnimationSequence.Frame.of(41, 1),
                        FrameAnimationSequence.Frame.of(43, 6),
                        FrameAnimationSequence.Frame.of(3, 4)
                )),
                true
        );
    }

    /**
     * A static color profile built once, when the class loads, from pairs of hex colors through
     * ColorProfileBuilder.
     */
    public static final Map<Integer, Integer> profile1 = new ColorProfileBuilder()
            .define("291f17", "000000")
            .define("38271a", "161311")
            .define("4f3623", "2b241e")
            .define("2b2017", "0d1219")
            .define("e3e3e3", "d0cdcd")
            .define("29211a", "241e19")
            .define("3c2b1e", "33271e")
            .define("433425", "2d160b")
            .define("9c6f42", "452516")
            .define("c78c52", "652c13")
            .define("e19e5d", "803917")
            .define("38161b", "202127")
            .define("601d28", "383a49")
            .define("76212f", "464a63")
            .define("832233", "4f536b")
            .define("a3253b", "64698b")
            .get();
}
