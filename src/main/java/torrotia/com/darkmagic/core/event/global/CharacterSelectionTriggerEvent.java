/*
 * Builds a character-selection screen, and starts a new game with the chosen character. When the
 * board is initialised, afterBoardInit places four wizard sprite options in a row in shuffled
 * order. A player-controlled CharacterSelector then steps only between those option cells. Its
 * first Ymse action hides its text and cursor and calls interact on the option it stands on. That
 * option freezes to a still image and removes the other options on either side. Once its delay
 * ticker fires, the option builds a BlueWizard from the chosen sprite and triggers a NewGameEvent
 * for the stored region; trigger itself does nothing.
 */
package torrotia.com.darkmagic.core.event.global;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.dialog.DialogCharacter;
import torrotia.com.darkmagic.core.dialog.fonts.FontInstructionSet;
import torrotia.com.darkmagic.core.event.InteractorEvent;
import torrotia.com.darkmagic.core.geometry.AbstractPointable;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.matter.AbstractIdPointable;
import torrotia.com.darkmagic.core.matter.Quantity;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.agent.action.Action;
import torrotia.com.darkmagic.core.matter.agent.action.ActionType;
import torrotia.com.darkmagic.core.matter.agent.action.MoveAction;
import torrotia.com.darkmagic.core.matter.agent.action.NullAction;
import torrotia.com.darkmagic.core.matter.agent.action.ai.Brain;
import torrotia.com.darkmagic.core.matter.agent.control.AbstractWalkingAgent;
import torrotia.com.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.com.darkmagic.core.matter.agent.player.BlueWizard;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.core.matter.interactor.SimpleInteractor;
import torrotia.com.darkmagic.core.util.Ticker;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.SpriteAsset;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.AnimationSequence;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.com.darkmagic.io.graphics.renderinstruction.FrameAnimationSequence;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.com.darkmagic.io.graphics.renderinstruction.SimpleInstruction;
import torrotia.com.darkmagic.io.sound.StaticSoundAsset;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class CharacterSelectionTriggerEvent implements InteractorEvent {

    /**
     * Region path handed to every option and finally to NewGameEvent, which loads this region
     * because the option passes a null map.
     */
    private final String region;

    public CharacterSelectionTriggerEvent(ObjectNode json) {
        // The "region" key is required: Jackson's get returns null for a missing key, so
        // construction then fails with a NullPointerException.
        this.region = json.get("region").asText();
    }

    /**
     * All work happens in afterBoardInit and in the options' ticks, so triggering this event has
     * no effect.
     */
    @Override
    public void trigger(Interactor interactor) {
    }

    @Override
    public void afterBoardInit(Board board, Point2 pos) {
        // Two sprite configs, each mapped once with an empty map and once with
        // BlueWizard.profile1, give four options. They are copied into an ArrayList because
        // List.of is immutable and Collections.shuffle would throw on it.
        List<SpriteAsset> options = new ArrayList<>(List.of(
                StaticSpriteAsset.wiz_red_2.config.getMapped("wiz-2-0", Collections.emptyMap()),
                StaticSpriteAsset.wiz_red_2.config.getMapped("wiz-2-1", BlueWizard.profile1),
                StaticSpriteAsset.wiz_red_1.config.getMapped("wiz-1-0", Collections.emptyMap()),
                StaticSpriteAsset.wiz_red_1.config.getMapped("wiz-1-1", BlueWizard.profile1)));
        Collections.shuffle(options);
        // Option i goes to pos.add(i - 1, 0), so for i = 0..3 the x offsets are -1, 0, 1 and 2.
        // The row starts one cell left of the event and ends two cells right, with no gaps.
        for (int i = 0; i < options.size(); i++) {
            board.setSimpleInteractor(new CharacterOption(options.get(i), region), pos.add(i - 1, 0));
        }
    }

    /**
     * One selectable sprite on the board: agents may stand on it, it cannot be pushed, it ignores
     * damage and its position is not persisted.
     */
    private final static class CharacterOption extends AbstractIdPointable implements SimpleInteractor {

        private final String region;

        private CharacterOption(SpriteAsset asset, String region) {
            super("option");
            // The render list starts as the animated sequence alone; interact later swaps it for a
            // still image of the same asset.
            this.instruction = createInstruction(asset);
            this.instructions = Collections.singletonList(instruction);
            this.region = region;
        }


        /**
         * Set by interact; while true, each tick advances the delay ticker that finally starts the
         * new game.
         */
        private boolean hasSelected = false;
        private final Ticker delay = new Ticker(32);

        private final AnimationSequence instruction;
        private List<InternalRenderInstruction> instructions;

        private static AnimationSequence createInstruction(SpriteAsset asset) {
            return new FrameAnimationSequence(asset, CommonGraphicalZLevels.INTERACTOR_Z.z, List.of(
                    FrameAnimationSequence.Frame.of(4, 5),
                    FrameAnimationSequence.Frame.of(5, 7),
                    FrameAnimationSequence.Frame.of(6, 5),
                    FrameAnimationSequence.Frame.of(7, 7)));
        }

        @Override
        public void everyTick(Board board) {
            // The animation keeps advancing even after selection, but by then it is no longer in
            // the render list, so only the still image shows.
            instruction.increment();

            if(hasSelected){
                // Only runs once selected. The callback builds the player from the mapped sprite
                // asset of this option and passes a null map, so the region here must be non-null
                // for NewGameEvent to take its region branch.
                delay.next(() -> {
                    BlueWizard player = new BlueWizard(instruction.getAsset());
                    new NewGameEvent(player, null, region).trigger(player);
                });
            }
        }

        @Override
        public List<InternalRenderInstruction> getRenderInstructions() {
            return instructions;
        }

        @Override
        public PixelPoint getRenderOffset() {
            return PixelPoint.zero();
        }

        @Override
        public Quantity getLife() {
            return Quantity.none;
        }

        @Override
        public DamageResult receiveDamage(CardinalDirection originOfDamage, Board board, int damage) {
            return DamageResult.SURVIVE;
        }

        @Override
        public boolean interact(Board board, Agent agent) {
            // The flag is set first so the following ticks start counting the delay.
            this.hasSelected = true;
            instructions = Collections.singletonList(
                    new SimpleInstruction(instruction.getAsset(), CommonGraphicalZLevels.INTERACTOR_Z.z, PixelPoint.zero(), 1));

            // Walks left one cell at a time, clearing each simple interactor, and stops at the
            // first cell where clear returns null. Example: selecting the option at offset 0
            // clears offset -1, then finds nothing at -2 and stops. The right-hand walk below
            // clears offsets 1 and 2 and stops at 3, so only the chosen option remains.
            Point2 point = getPosition();
            while (point != null) {
                point = point.subtract(Point2.of(1, 0));
                Interactor i = board.clear(point, Basket::clearSimpleInteractor);
                if(i == null){
                    point = null;
                }
            }

            point = getPosition();
            while (point != null) {
                point = point.add(Point2.of(1, 0));
                Interactor i = board.clear(point, Basket::clearSimpleInteractor);
                if(i == null){
                    point = null;
                }
            }

            return false;
        }

        @Override
        public boolean isFlying() {
            return false;
        }

        /**
         * True so the CharacterSelector can move onto and stand on option cells.
         */
        @Override
        public boolean isOccupyAbleByAgent() {
            return true;
        }

        @Override
        public boolean isPushable(Board board, CardinalDirection dir) {
            return false;
        }

        @Override
        public void push(Board board, CardinalDirection dir) {

        }

        @Override
        public boolean shouldPersistPositionInfo() {
            return false;
        }

    }

    /**
     * Cursor agent under player control that moves between options and selects one. The JSON
     * constructor ignores its arguments and delegates to the no-argument one.
     */
    public static class CharacterSelector extends AbstractPointable implements ControllableAgent {


        public CharacterSelector(ObjectNode json, EventFactory eventFactory, String id) {
            this();
        }

        public CharacterSelector() {
            // Lays out the heading, blank lines and a key-hint line in the ooc font at offset
            // (-56, -60) with width 200. Each glyph is re-created at the ABOVE2 z-level, keeping
            // its position, sprite column and row, and colour filter.
            final List<SimpleInstruction> text = DialogCharacter.fromString(FontInstructionSet.ooc(),
                    "SELECT CHARACTER" +
                            "\n" +
                            "\n" +
                            "\n" +
                            "\n" +
                            "\n" +
                            "\n" +
                            "\n" +
                            "  [|kLEFT|] [|kY1|] [|kRIGHT|]"
                    , PixelPoint.of(-56, -60), 200).stream()
                    .map(v -> new SimpleInstruction(v.getAsset(), CommonGraphicalZLevels.ABOVE2_Z.z, v.getPosition(), v.getSpriteColumn(), v.getSpriteRow())
                            .withColorFilter(v.getColorFilter()))
                    .collect(Collectors.toList());
            // The instructions field is declared below, but field initialisers run before the
            // constructor body, so the list already exists here.
            instructions.addAll(text);
            instructions.add(new SimpleInstruction(StaticSpriteAsset.selector.config, CommonGraphicalZLevels.ABOVE2_Z.z, PixelPoint.of(-2, -1), 0));
        }

        /**
         * True until the first Ymse action; it gates both movement and selection so each happens
         * only before a choice is made.
         */
        private boolean hasNotSelected = true;

        private final List<InternalRenderInstruction> instructions = new ArrayList<>();

        @Override
        public Action getCurrentAction() {
            return null;
        }

        @Override
        public void setCurrentAction(Action action) {
        }

        @Override
        public MoveAction createMoveAction(CardinalDirection direction) {
            // Moves the agent itself with board.moveAgent instead of returning a move action; the
            // returned NullAction is always the result.
            final Point2 destination = getPosition().add(direction.dir);
            if (hasNotSelected && Globals.logic.getBoard().isPassable(this, destination, direction)) {
                // Besides being passable, the target must hold a simple interactor, so the cursor
                // can only land on option cells. Any other move plays no sound and leaves the
                // cursor in place.
                if (Globals.logic.getBoard().get(destination, Basket::getSimpleInteractor).isPresent()) {
                    Globals.soundInstructionService.play(StaticSoundAsset.menu5.config);
                    Globals.logic.getBoard().moveAgent(this, destination);
                }
            }
            return new NullAction(this);
        }

        @Override
        public Optional<Action> createAttackAction(ActionType.Attack code, CardinalDirection direction) {
            return Optional.empty();
        }

        @Override
        public Optional<Action> createYmseAction(ActionType.Ymse code) {
            // Only the first press acts; clearing the render list hides the heading, key hints and
            // cursor before the option under the cursor is told it was chosen.
            if(hasNotSelected){
                hasNotSelected = false;
                instructions.clear();
                Globals.logic.getBoard().get(getPosition(), Basket::getSimpleInteractor).ifPresent(i -> {
                    i.interact(Globals.logic.getBoard(), this);
                });
            }
            return Optional.empty();
        }

        @Override
        public Point2 getLastKnownPosition() {
            return getPosition();
        }

        @Override
        public Point2 getInitialPosition() {
            return getPosition();
        }

        @Override
        public void setLimboPosition(Point2 limbo) {

        }

        @Override
        public Point2 getLimboPosition() {
            return getPosition();
        }

        @Override
        public void setBrain(Brain brain) {

        }

        @Override
        public ObjectNode toJson() {
            return null;
        }

        @Override
        public boolean canMoveTo(Board board, Point2 dest, CardinalDirection direction) {
            // Walkability rules are those of walking agents, checked on top of the option-cell
            // test in createMoveAction.
            return AbstractWalkingAgent.canWalkBetween(board, dest, direction);
        }

        @Override
        public void setMainRenderInstruction(InternalRenderInstruction renderInstructions) {

        }

        @Override
        public void setCurrentDirection(CardinalDirection direction) {
        }

        @Override
        public CardinalDirection getCurrentDirection() {
            // Direction changes are ignored, so the cursor always reports facing east.
            return CardinalDirection.E;
        }

        @Override
        public void setPixelOffset(PixelPoint offset) {
        }

        @Override
        public boolean underPlayerControl() {
            return true;
        }

        @Override
        public boolean isFlying() {
            return false;
        }

        @Override
        public void setStandingAnimation() {
        }

        @Override
        public void setIsPinned(boolean isPinned) {
        }

        @Override
        public boolean appearsToBePinned() {
            return false;
        }

        @Override
        public boolean interact(Board board, Agent agent) {
            return false;
        }

        @Override
        public String getId() {
            // Fixed id shared with the agents that NewGameEvent and SetPlayerEvent build from
            // JSON.
            return "player";
        }

        @Override
        public Quantity getLife() {
            return Quantity.none;
        }

        @Override
        public void everyTick(Board board) {

        }

        @Override
        public List<InternalRenderInstruction> getRenderInstructions() {
            return instructions;
        }

        @Override
        public PixelPoint getRenderOffset() {
            return PixelPoint.zero();
        }

        @Override
        public boolean shouldPersistPositionInfo() {
            return false;
        }

        @Override
        public DamageResult receiveDamage(CardinalDirection originOfDamage, Board board, int damage) {
            return DamageResult.SURVIVE;
        }

    }
}
