/*
 * A door on a south-side edge that animates open or shut when an agent next to it interacts, and
 * toggles whether the terrain edge blocks passage. doorAnim starts past its maximum, so everyTick
 * does nothing until interact resets it. Each active tick steps the single sprite sequence forward
 * when closed or backward when open. When the ticker's callback runs, open flips, a knock plays
 * and toggleBlock moves the edge height; afterBoardInit sets the initial closed edge. Unlike the
 * framed door, only S and N are accepted, and the JSON can shift both the frame indices and the
 * render offset.
 */
package torrotia.com.darkmagic.core.matter.interactor.dungeon1;

import torrotia.com.darkmagic.Globals;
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
import torrotia.com.darkmagic.io.graphics.asset.SpriteAsset;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.AnimationSequence;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.com.darkmagic.io.graphics.renderinstruction.SequentialAnimationSequence;
import torrotia.com.darkmagic.io.sound.StaticSoundAsset;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;
import java.util.Optional;

public class DungeonDoor2 extends AbstractIdPointable implements SimpleInteractor {

    private final PixelPoint offset;
    private final AnimationSequence sequence;
    private boolean open = false;
    private CardinalDirection facing;
    private final Ticker doorAnim = new Ticker(1);

    public DungeonDoor2(final ObjectNode json, final EventFactory eventFactory, final String id) {
        super(json, id);
        facing = CardinalDirection.valueOf(json.get("facing").asText());
        // Placing the ticks above the maximum keeps everyTick idle until the first accepted
        // interact.
        doorAnim.setTicks(doorAnim.getMaxTicks() + 1);
        SpriteAsset doorAsset = StaticSpriteAsset.valueOf(json.get("asset").asText()).config;
        // indexOffset selects the door's frames: the sequence receives indexOffset and indexOffset
        // plus 2, so the default 0 passes 0 and 2, and 6 passes 6 and 8.
        int indexOffset = Optional.ofNullable(json.get("indexOffset")).map(JsonNode::asInt).orElse(0);
        // An optional "renderOffset" is added to the per-facing base; an S door with renderOffset
        // (2, -4) renders at (2, 16).
        PixelPoint extraOffset = Optional.ofNullable(json.get("renderOffset")).map(o -> PixelPoint.fromJson((ObjectNode) o)).orElse(PixelPoint.zero());
        switch (facing) {
            case S:
                offset = PixelPoint.of(0, 20).add(extraOffset);
                break;
            case N:
                // N doors are handled as S everywhere after construction, differing only in the
                // 30-pixel base offset against 20.
                facing = CardinalDirection.S;
                offset = PixelPoint.of(0, 30).add(extraOffset);
                break;
            // E, W or any other facing throws, so JSON for this door must use S or N.
            default:
                throw new IllegalStateException();
        }

        sequence = new SequentialAnimationSequence(doorAsset, CommonGraphicalZLevels.INTERACTOR_Z.z,
            1, indexOffset, indexOffset + 2);
    }

    @Override
    public Interactor.DamageResult receiveDamage(final CardinalDirection direction, final Board board, final int damage) {
        return Interactor.DamageResult.SURVIVE;
    }

    @Override
    public boolean isOccupyAbleByAgent() {
        return true;
    }

    @Override
    public boolean isPushable(final Board board, final CardinalDirection direction) {
        return false;
    }

    @Override
    public void push(final Board board, final CardinalDirection direction) {

    }

    @Override
    public Quantity getLife() {
        return Quantity.none;
    }

    @Override
    public void everyTick(final Board board) {
        if (doorAnim.getTicks() > doorAnim.getMaxTicks()) {
            return;
        }

        // Closed doors step forward toward open and open doors step back, reusing the same frames
        // in both directions.
        if (open) {
            sequence.decrement();
        } else {
            sequence.increment();
        }
        // The state flip, sound and edge change happen only here when the ticker completes, so
        // during the animation the edge still reflects the previous state.
        doorAnim.next(() -> {
            open = !open;
            Globals.soundInstructionService.play(StaticSoundAsset.knock.config);
            toggleBlock(board);
        }, false);

    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        return List.of(sequence);
    }

    @Override
    public PixelPoint getRenderOffset() {
        return offset;
    }

    @Override
    public boolean shouldPersistPositionInfo() {
        return false;
    }

    @Override
    public boolean interact(final Board board, final Agent agent) {
        // An agent may use the door from its own square when facing S, or from the square directly
        // across the south edge; anywhere else returns false and nothing starts.
        boolean can = (agent.getPosition().equals(getPosition()) && agent.getCurrentDirection().equals(facing))
                || (agent.getPosition().equals(getPosition().add(facing.dir)));
        if (!can) {
            return false;
        }
        // A repeat call during an animation restarts the ticker's timing without changing which
        // way the door is moving.
        doorAnim.reset();
        return true;
    }

    private void toggleBlock(final Board board) {
        Terrain curr = board.getTerrain(getPosition()).orElseThrow();
        // Closed puts the facing edge one level above the square's logical level and open puts it
        // level with it; on a level-1 square the edge is 2 when closed and 1 when open.
        curr.setEdgeZLevel(facing, curr.getLogicalZLevel() + (open ? 0 : 1));
    }

    @Override
    public void afterBoardInit(final Board board) {
        // Because open starts false, the edge is raised at board start and the door blocks until
        // first opened.
        toggleBlock(board);
    }

    @Override
    public boolean isFlying() {
        return false;
    }
}
