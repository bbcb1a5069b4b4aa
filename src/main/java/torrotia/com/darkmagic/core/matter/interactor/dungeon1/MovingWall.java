/*
 * Slides a wall through nine animation frames between a closed and an open position. It blocks
 * passage by raising the south edge of the terrain under it, not by refusing occupancy. interact,
 * called with no agent, flips the direction and starts a run. everyTick then steps the animation
 * one frame per tick, forward when going down and backward when going up, until it reaches the
 * last or first frame. After each step, setPassable decides from the frame position whether the
 * wall is open, moves it to a lower draw layer when it is, and updates the terrain edge only when
 * that state changes. While the wall is open and at rest, every16Tick feeds closeTicker, whose
 * callback starts an upward run that closes it.
 */
package torrotia.com.darkmagic.core.matter.interactor.dungeon1;

import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.matter.AbstractIdPointable;
import torrotia.com.darkmagic.core.matter.Quantity;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.core.matter.interactor.SimpleInteractor;
import torrotia.com.darkmagic.core.matter.terrain.Terrain;
import torrotia.com.darkmagic.core.util.Ticker;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.com.darkmagic.io.graphics.renderinstruction.FrameAnimationSequence;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/**
 * A wall that slides up and down
 */
public class MovingWall extends AbstractIdPointable implements SimpleInteractor {

    private final Ticker closeTicker;

    private final PixelPoint offset;
    private final FrameAnimationSequence anim;
    /**
     * True means stepping toward the last frame. interact toggles it, so each trigger reverses the
     * direction of travel.
     */
    private boolean goingDown = false;
    private boolean open = false;
    private boolean running = false;

    public MovingWall(final ObjectNode json, final EventFactory eventFactory, final String id) {
        super(json, id);
        StaticSpriteAsset asset = StaticSpriteAsset.valueOf(json.get("asset").asText());
        anim = new FrameAnimationSequence(
                asset.config, CommonGraphicalZLevels.INTERACTOR_Z.z, List.of(
                FrameAnimationSequence.Frame.of(16, 10),
                FrameAnimationSequence.Frame.of(36, 10),
                FrameAnimationSequence.Frame.of(37, 10),
                FrameAnimationSequence.Frame.of(38, 10),
                FrameAnimationSequence.Frame.of(39, 10),
                FrameAnimationSequence.Frame.of(40, 10),
                FrameAnimationSequence.Frame.of(41, 10),
                FrameAnimationSequence.Frame.of(42, 10),
                FrameAnimationSequence.Frame.of(43, 30)
                ));

        anim.increment();

        offset = Optional.ofNullable(json.get("renderOffset"))
                .map(j -> PixelPoint.fromJson((ObjectNode) j))
                .orElse(PixelPoint.zero());

        // Built from the optional closeAfter value; when it is absent, the Ticker gets
        // Integer.MAX_VALUE.
        closeTicker = new Ticker(
                Optional.ofNullable(json.get("closeAfter"))
                        .map(JsonNode::asInt)
                .orElse(Integer.MAX_VALUE));
    }

    @Override
    public Quantity getLife() {
        return Quantity.none;
    }

    @Override
    public boolean shouldPersistPositionInfo() {
        return false;
    }

    @Override
    public void everyTick(final Board board) {
        if (!running) {
            return;
        }

        if (goingDown) {
            if (anim.isLast()) {
                running = false;
            }else {
                anim.increment();
                setPassable(board);
            }
        } else {
            if (anim.isFirst()) {
                running = false;
            } else {
                anim.decrement();
                setPassable(board);
            }
        }
    }

    private void setPassable(final Board board) {
        // The wall counts as open once the frame count passes three quarters of the length. With
        // integer maths and nine frames, 9 * 3 / 4 = 6, so counts of 7 and above are open,
        // provided getSize reports the nine frames listed.
        final boolean pass = anim.getCurrentCount() > anim.getSize() * 3 / 4;

        anim.setZLevel(pass
                ? CommonGraphicalZLevels.MIDDLE_Z.z
                : CommonGraphicalZLevels.INTERACTOR_Z.z);

        // Unchanged states return here, so toggleBlock rewrites the terrain edge only on an actual
        // change.
        if (pass == open) {
            return;
        }

        open = pass;

        toggleBlock(board);
    }
    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        return Collections.singletonList(anim);
    }

    @Override
    public PixelPoint getRenderOffset() {
        return offset;
    }

    @Override
    public boolean isFlyByAble() {
        return open;
    }

    @Override
    public boolean isFlying() {
        return false;
    }

    @Override
    public boolean isPushable(Board board, CardinalDirection direction) {
        return false;
    }

    @Override
    public void push(Board board, CardinalDirection direction) {
    }

    @Override
    public Interactor.DamageResult receiveDamage(CardinalDirection direction, Board board, int damage) {
        return Interactor.DamageResult.SURVIVE;
    }

    @Override
    public boolean isOccupyAbleByAgent() {
        // Always true: agents are blocked through the terrain's south edge in toggleBlock, not
        // here.
        return true;
    }

    private void toggleBlock(final Board board) {
        // Throws if the board has no terrain at the wall's position. A closed wall lifts the south
        // edge one level above the terrain's logical level; an open wall sets it level with the
        // terrain.
        final Terrain curr = board.getTerrain(getPosition()).orElseThrow();
        curr.setEdgeZLevel(CardinalDirection.S, curr.getLogicalZLevel() + (open ? 0 : 1));
    }

    @Override
    public boolean interact(final Board board, final Agent agent) {
        // Calls with an agent are refused, so only triggers without an agent move the wall. A
        // trigger during a run reverses it from the current frame.
        if (agent != null) {
            return false;
        }

        running = true;
        goingDown = !goingDown;

        return true;
    }

    @Override
    public void afterBoardInit(final Board board) {
        // open is still false here, so this raises the south edge and the wall starts out
        // blocking.
        toggleBlock(board);
    }

    @Override
    public void every16Tick(final Board board) {
        if (running) {
            return;
        }

        // closeTicker advances only while the wall is open and at rest, one step per every16Tick
        // call. When its callback runs, the wall starts an upward run that closes it.
        if (open) {
            closeTicker.next(() -> {
                running = true;
                goingDown = false;
            });
        }
    }
}
