/*
 * A wall door that opens or closes with an animation when an agent on either side interacts. It
 * blocks or unblocks movement by raising or lowering the terrain edge on its facing side. The
 * doorAnim Ticker controls timing: the constructor sets it past its maximum so everyTick stays
 * idle until interact resets it. While running, each tick plays the leaf animation forward when
 * closed and backward when open. The Ticker callback then flips open, plays a knock sound and
 * calls toggleBlock. afterBoardInit applies the closed edge once the board exists, and doors
 * loaded as facing N behave as S doors drawn lower.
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
import torrotia.com.darkmagic.io.graphics.ColorFilter;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.SpriteAsset;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.AnimationSequence;
import torrotia.com.darkmagic.io.graphics.renderinstruction.AnimationSequenceImpl;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.com.darkmagic.io.graphics.renderinstruction.SimpleInstruction;
import torrotia.com.darkmagic.io.sound.StaticSoundAsset;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

public class DungeonDoor extends AbstractIdPointable implements SimpleInteractor {

    private final PixelPoint offset;
    private final AnimationSequence sequence;
    private final InternalRenderInstruction frame;
    private boolean open = false;
    private CardinalDirection facing;
    private final Ticker doorAnim = new Ticker(1);

    public DungeonDoor(final ObjectNode json, final EventFactory eventFactory, final String id) {
        super(json, id);
        facing = CardinalDirection.valueOf(json.get("facing").asText());
        // Ticks above the maximum make everyTick return immediately, so a freshly loaded door does
        // not animate until interact resets the ticker.
        doorAnim.setTicks(doorAnim.getMaxTicks() + 1);
        SpriteAsset doorAsset = StaticSpriteAsset.valueOf(json.get("asset").asText()).config;
        ColorFilter filter = new ColorFilter(0.7f, 0.7f, 0.7f, 1f);
        int graphicalZLevel;
        int startRow;
        // Each facing sets the render offset, the frame sprite (column 3, row 0 to 2), the leaf's
        // z level and the animation row. East and west doors draw the frame at ABOVE_Z over a
        // MIDDLE_Z leaf, while south doors keep both at INTERACTOR_Z.
        switch (facing) {
            case E:
                offset = PixelPoint.of(4, -18);
                frame = new SimpleInstruction(doorAsset, CommonGraphicalZLevels.ABOVE_Z.z, PixelPoint.zero(), 3, 0);
                graphicalZLevel = CommonGraphicalZLevels.MIDDLE_Z.z;
                startRow = 0;
                break;
            case S:
                offset = PixelPoint.of(0, 22);
                frame = new SimpleInstruction(doorAsset, CommonGraphicalZLevels.INTERACTOR_Z.z, PixelPoint.zero(), 3, 1);
                graphicalZLevel = CommonGraphicalZLevels.INTERACTOR_Z.z;
                startRow = 1;
                break;
            case W:
                offset = PixelPoint.of(-4, -18);
                frame = new SimpleInstruction(doorAsset, CommonGraphicalZLevels.ABOVE_Z.z, PixelPoint.zero(), 3, 2);
                graphicalZLevel = CommonGraphicalZLevels.MIDDLE_Z.z;
                startRow = 2;
                break;
            case N:
                // From here on the door counts as facing S for interact and toggleBlock; only the
                // 28-pixel offset, against 22 for S, tells the two apart.
                facing = CardinalDirection.S;
                offset = PixelPoint.of(0, 28);
                frame = new SimpleInstruction(doorAsset, CommonGraphicalZLevels.INTERACTOR_Z.z, PixelPoint.zero(), 3, 1);
                graphicalZLevel = CommonGraphicalZLevels.INTERACTOR_Z.z;
                startRow = 1;
                break;
            default:
                throw new IllegalStateException();
        }
        // Only the leaf animation gets the 0.7, 0.7, 0.7, 1 ColorFilter; the frame sprite is drawn
        // without it.
        sequence = new AnimationSequenceImpl(doorAsset, graphicalZLevel,
            1, 0, 3, startRow, 0).withColorFilter(filter);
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

        // A closed door steps its animation forward toward open and an open one steps it back, so
        // the same frames serve both ways.
        if (open) {
            sequence.decrement();
        } else {
            sequence.increment();
        }
        // The flip of open, the sound and the edge change all come from this callback, not from
        // interact. The edge therefore keeps its old height until the ticker completes.
        doorAnim.next(() -> {
            open = !open;
            Globals.soundInstructionService.play(StaticSoundAsset.knock.config);
            toggleBlock(board);
        }, false);

    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        return List.of(frame, sequence);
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
        // Allowed either from the door's own square while facing the door side, or from the
        // neighbouring square across that edge. Any other position returns false without starting
        // the animation.
        boolean can = (agent.getPosition().equals(getPosition()) && agent.getCurrentDirection().equals(facing))
                || (agent.getPosition().equals(getPosition().add(facing.dir)));
        if (!can) {
            return false;
        }
        // Calling interact again mid-animation resets the ticker once more, restarting the timing
        // without changing direction.
        doorAnim.reset();
        return true;
    }

    private void toggleBlock(final Board board) {
        Terrain curr = board.getTerrain(getPosition()).orElseThrow();
        // A closed door lifts the facing edge one above the square's logical level and an open
        // door sets it equal; on a level-3 square the edge becomes 4 when closed and 3 when open.
        curr.setEdgeZLevel(facing, curr.getLogicalZLevel() + (open ? 0 : 1));
    }

    @Override
    public void afterBoardInit(final Board board) {
        // open starts false, so this raises the edge and the door blocks from the moment the board
        // is ready.
        toggleBlock(board);
    }

    @Override
    public boolean isFlying() {
        return false;
    }
}
