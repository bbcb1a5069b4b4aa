/*
 * Models an immovable door that cannot be damaged, drawn from five sprite pieces; the last piece
 * is the door leaf, which an opening sequence changes and finally removes. interact, called with
 * no agent on a closed and idle door, sets the life level to 3 and starts a tick counter.
 * everyTick then changes the leaf frame at counts 30 and 80, and at 95 removes the leaf, marks the
 * door open and plays a knock. afterBoardInit picks the leaf frame from the life level, so a door
 * already at level 3 starts open. Agents may occupy the cell only once it is open.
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
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.com.darkmagic.io.graphics.renderinstruction.SimpleInstruction;
import torrotia.com.darkmagic.io.sound.StaticSoundAsset;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A large door that opens through a timed sequence when triggered
 */

public class GreatDoor extends AbstractIdPointable implements SimpleInteractor {

    /**
     * Render pieces in draw order. The leaf must stay the last element, because setDoor and
     * removeDoor both act on the final index.
     */
    private final List<InternalRenderInstruction> instructions = new ArrayList<>();

    /**
     * Stays at -1 while idle. From 0 upward it counts the ticks of a running opening sequence.
     */
    private int openSequence = -1;
    private boolean open = false;
    /**
     * Returned as the door's life and capped at 3, then set to 0 in the constructor. Level 3 marks
     * a door that has been opened, and afterBoardInit reads it back.
     */
    private final Quantity prevCount = new Quantity(3);

    public GreatDoor(final ObjectNode json, final EventFactory eventFactory, final String id) {
        super(json, id);

        StaticSpriteAsset asset = StaticSpriteAsset.valueOf(json.get("asset").asText());

        instructions.add(new SimpleInstruction(
                asset.config, CommonGraphicalZLevels.INTERACTOR_Z.z, PixelPoint.of(-32, 20), 3));
        instructions.add(new SimpleInstruction(
                asset.config, CommonGraphicalZLevels.INTERACTOR_Z.z, PixelPoint.of(32, 20), 4));


        // The two top pieces use ABOVE2_Z instead of INTERACTOR_Z, so they draw on a different
        // layer from the lower pieces.
        instructions.add(new SimpleInstruction(
                asset.config, CommonGraphicalZLevels.ABOVE2_Z.z, PixelPoint.of(-32, -44), 0));
        instructions.add(new SimpleInstruction(
                asset.config, CommonGraphicalZLevels.ABOVE2_Z.z, PixelPoint.of(32, -44), 1));

        // Added last on purpose: this centred piece is the leaf that setDoor retargets and
        // removeDoor drops.
        instructions.add(new SimpleInstruction(
                asset.config, CommonGraphicalZLevels.INTERACTOR_Z.z, PixelPoint.of(6, 20), 2));

        prevCount.setLevel(0);

    }

    @Override
    public Interactor.DamageResult receiveDamage(CardinalDirection direction, Board board, int damage) {
        return Interactor.DamageResult.SURVIVE; // never receive damage
    }

    @Override
    public boolean isOccupyAbleByAgent() {
        return open;
    }

    @Override
    public boolean isPushable(Board board, CardinalDirection direction) {
        return false;
    }

    @Override
    public void push(Board board, CardinalDirection direction) {
        // immovable
    }

    @Override
    public void everyTick(final Board board) {
        if (openSequence < 0) {
            return;
        }

        // Example: 30 ticks after sesame sets 0, the count reaches 30 and the leaf shows frame 2.
        // At 95 the leaf is gone and the count returns to -1, so later ticks return early.
        openSequence += 1;
        switch (openSequence) {
            case 30:
                setDoor(2);
                break;
            case 80:
                setDoor(8);
                break;
            case 95:
                removeDoor();
                Globals.soundInstructionService.play(StaticSoundAsset.knock.config);
                openSequence = -1;
                break;
            default:
                break;
        }
    }

    private void removeDoor() {
        instructions.remove(instructions.size() - 1);
        open = true;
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
    public void afterBoardInit(Board board) {
        // Level 0 gives frame 2; levels 1, 2 and 3 give frames 5, 6 and 7. For example, level 3
        // gives 3 + 4 = 7, and the leaf is then removed just below.
        final long index = prevCount.getLevel() == 0 ? 2 : prevCount.getLevel() + 4;
        setDoor((int)index);
        if (prevCount.getLevel() == 3) {
            removeDoor();
        }
    }

    @Override
    public Quantity getLife() {
        return prevCount;
    }

    @Override
    public boolean isFlying() {
        return false;
    }

    @Override
    public boolean shouldPersistPositionInfo() {
        return true;
    }

    @Override
    public boolean interact(final Board board, final Agent agent) {
        // Only a closed door with no sequence running reacts, so triggers that arrive while it
        // opens are ignored. Calls that carry an agent are refused.
        if (!open && openSequence < 0) {
            if (agent != null) {
                return false;
            }

            // Level 3 is set at once, before the animation ends, so afterBoardInit treats the door
            // as open from this point on.
            prevCount.setLevel(3);
            sesame();
            return true;
        }

        return false;
    }

    private void setDoor(final int index) {
        final SimpleInstruction door = (SimpleInstruction) instructions.get(instructions.size() - 1);
        door.setIndex(index);
    }

    private void sesame() {
        openSequence = 0;
    }
}
