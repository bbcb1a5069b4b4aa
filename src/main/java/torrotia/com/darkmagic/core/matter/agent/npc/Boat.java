/*
 * A boat that drifts sideways across the board on its own. Each tick it advances its current move
 * step, and once that step finishes it starts another in its fixed direction. The first time it
 * gets past an unfinished step, it computes an end column from the board bounds. When it reaches
 * that column, a looping boat jumps back to the opposite edge and a non-looping one leaves the
 * board. Map JSON and code both build it through one constructor, because the code path first
 * turns its arguments into the same JSON with defaultJson.
 */
package torrotia.com.darkmagic.core.matter.agent.npc;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.matter.Quantity;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.agent.action.Action;
import torrotia.com.darkmagic.core.matter.agent.action.ActionType;
import torrotia.com.darkmagic.core.matter.agent.action.BasicMoveAction;
import torrotia.com.darkmagic.core.matter.agent.action.MoveAction;
import torrotia.com.darkmagic.core.matter.agent.action.NullAction;
import torrotia.com.darkmagic.core.matter.agent.control.AbstractControllableAgent;
import torrotia.com.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.AnimationSequence;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CardinalDirectionAnimSet;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.com.darkmagic.io.graphics.renderinstruction.StaticAnimationSequence;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class Boat extends AbstractControllableAgent implements ControllableAgent {

    public static Boat mainMenuBoat() {
        // A looping, east-bound boat whose pixel offset becomes the animation offset through the
        // "offset" JSON.
        return new Boat(CardinalDirection.E, true, PixelPoint.of(-65, -185));
    }
    /**
     * Separate from the animation offset: it starts at zero, is set by setPixelOffset and is
     * returned by getRenderOffset.
     */
    private PixelPoint offset = PixelPoint.zero();

    private final CardinalDirection direction;
    private final boolean isLooping;
    private final CardinalDirectionAnimSet directionAnimSet;
    /**
     * Computed once, on the first call to setEndPoint, because it needs the board bounds; it keeps
     * the Y the boat had at that moment.
     */
    private Point2 endPoint;
    /**
     * The step in progress; it is null until the first tick creates one.
     */
    private MoveAction moveAction;

    public Boat(final ObjectNode json, final EventFactory eventFactory, final String id) {
        // The brain factory returns null; all movement comes from everyTick.
        super(json, eventFactory, id, Quantity.none, agent -> null);
        // Both "direction" and "isLooping" are required: for a missing key, get returns null and
        // the next call throws, and valueOf rejects names that are not CardinalDirection
        // constants.
        this.direction = CardinalDirection.valueOf(json.get("direction").asText());
        this.isLooping = json.get("isLooping").asBoolean();

        // The boat sprite only has 2 orientations, so there's no need to check for north/south
        final int index = this.direction == CardinalDirection.W ? 0 : 1;
        // "offset" must be an object with the x and y fields that defaultJson writes.
        final PixelPoint animOffset = PixelPoint.fromJson((ObjectNode) json.get("offset"));
        final AnimationSequence seq = new StaticAnimationSequence(StaticSpriteAsset.boat.config, CommonGraphicalZLevels.INTERACTOR_Z, animOffset, index);
        this.instructions.add(seq);
        // The same sequence is used for all four directions, so the sprite never changes while
        // moving.
        this.directionAnimSet = new CardinalDirectionAnimSet(seq, seq, seq, seq, false);
    }

    public Boat(final CardinalDirection direction, final boolean isLooping, final PixelPoint offset) {
        // Uses an empty event factory and the fixed id "boat".
        this(defaultJson(direction, isLooping, offset), EventFactory.empty(), "boat");
    }

    private static ObjectNode defaultJson(final CardinalDirection direction, final boolean isLooping, final PixelPoint offset) {
        // The keys written here match the ones the JSON constructor reads.
        final ObjectNode node = Globals.objectMapper.createObjectNode()
                .put("direction", direction.name())
                .put("isLooping", isLooping);
        node.putObject("offset")
                .put("x", offset.getX())
                .put("y", offset.getY());
        return node;
    }

    @Override
    public boolean interact(final Board board, final Agent instigator) {
        return false;
    }

    @Override
    public MoveAction createMoveAction(final CardinalDirection direction) {
        // Move requests always give a NullAction; the boat's own steps are built in everyTick
        // instead.
        return new NullAction(this);
    }

    @Override
    public Optional<Action> createAttackAction(final ActionType.Attack code, final CardinalDirection direction) {
        return Optional.empty();
    }

    @Override
    public Optional<Action> createYmseAction(final ActionType.Ymse code) {
        return Optional.empty();
    }

    @Override
    public Interactor.DamageResult receiveDamage(final CardinalDirection direction, final Board board, final int damage) {
        return Interactor.DamageResult.SURVIVE;
    }

    @Override
    protected boolean shouldPersistDestroyed() {
        return false;
    }

    @Override
    public void setStandingAnimation() {
    }

    @Override
    public boolean canMoveTo(final Board board, final Point2 dest, final CardinalDirection direction) {
        // Every destination is accepted, so the steps built in everyTick are never blocked by this
        // check.
        return true;
    }

    @Override
    public boolean isFlying() {
        return false;
    }

    @Override
    public boolean underPlayerControl() {
        return true;
    }

    @Override
    public void everyTick(final Board board) {
        // While a step is running, the tick ends here; the end check runs only between steps.
        if (this.moveAction != null) {
            if (this.moveAction.doStep(board) != Action.Status.FINISHED) {
                return;
            }
        }
        // Has no effect after the first call.
        this.setEndPoint(board);
        // A west-bound boat is done at or left of the end column, and an east-bound one at or
        // right of it.
        if (this.direction == CardinalDirection.W && this.getPosition().getX() <= endPoint.getX() ||
            this.direction == CardinalDirection.E && this.getPosition().getX() >= endPoint.getX()) {
            if (this.isLooping) {
                // For a looping boat, bounds with X from 0 to 40 give an east end of 33; on
                // reaching it the boat is moved to X 7, on the same row, and keeps sailing east.
                final int newX = this.direction == CardinalDirection.W ? board.getBoardData().getBounds().getUpper().getX() - 7 : board.getBoardData().getBounds().getLower().getX() + 7;
                board.moveAgent(this, Point2.of(newX, this.getPosition().getY()));
            } else {
                // A non-looping boat is removed from the board, and its destruction is recorded.
                board.clearAgent(this);
                this.persistDestroyed();
            }
        }
        // Starts the next step in the fixed direction, with a no-op completion callback.
        this.moveAction = new BasicMoveAction(this, 64, this.direction, this.directionAnimSet, done -> {});
    }

    private void setEndPoint(final Board board) {
        if (this.endPoint != null) {
            return;
        }
        // A west-bound boat aims for the lower X bound and an east-bound one for the upper X
        // bound; a looping boat stops 7 tiles short, which matches the wrap target above.
        int endX = this.direction == CardinalDirection.W ? board.getBoardData().getBounds().getLower().getX() : board.getBoardData().getBounds().getUpper().getX();
        endX += this.isLooping ? (this.direction == CardinalDirection.W ? 7 : -7) : 0;
        this.endPoint = Point2.of(endX, this.getPosition().getY());
    }

    @Override
    public PixelPoint getRenderOffset() {
        return offset;
    }

    @Override
    public void setPixelOffset(final PixelPoint offset) {
        // Replaces the offset that getRenderOffset returns.
        this.offset = offset;
    }


}
