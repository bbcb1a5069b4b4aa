/*
 * Animated water terrain that hurts walkers. Each instance picks its own frame-change period and
 * skips a random number of frames when it is built, so neighbouring tiles animate out of step.
 * everyTick then advances the sequence. A non-flying interactor entering swaps the render list to
 * add an overlay drawn at projectile depth. every16Tick deals 1 damage to a non-flying agent on
 * the tile.
 */
package torrotia.com.darkmagic.core.matter.terrain.custom;

import torrotia.com.avivutil.RandomUtil;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.core.matter.terrain.AbstractClosedTerrain;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.AnimationSequence;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.com.darkmagic.io.graphics.renderinstruction.SequentialAnimationSequence;
import torrotia.com.darkmagic.io.graphics.renderinstruction.SimpleInstruction;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.IntStream;

public class Water extends AbstractClosedTerrain {

    public static String group = "water";

    /**
     * Always even, from 40 to 58: nextInt(10) yields 0 to 9, which is doubled and offset by 40;
     * for example, 7 gives 54.
     */
    private final int changeEvery = RandomUtil.get().nextInt(10) * 2 + 40;
    private final AnimationSequence sequence = new SequentialAnimationSequence(StaticSpriteAsset.woodland_water.config, CommonGraphicalZLevels.GROUND1_Z.z, changeEvery, 0, 1);
    private final InternalRenderInstruction overlay = new SimpleInstruction(StaticSpriteAsset.woodland_water.config, CommonGraphicalZLevels.PROJECTILE_Z.z, PixelPoint.zero(), 2);
    private List<InternalRenderInstruction> instructions = Collections.singletonList(sequence);

    public Water(ObjectNode objectNode) {
        this();
    }

    public Water() {
        // Gives 0, 10, 20 or 30 increments, applied before the first tick so tiles placed together
        // start at different points of the animation.
        final var initialIncrement = RandomUtil.get().nextInt(4) * 10;
        IntStream.range(0, initialIncrement).forEach(i -> sequence.increment());
    }

    @Override
    public Optional<String> getGroup() {
        return Optional.of(group);
    }

    @Override
    public int getLogicalZLevel() {
        // Fixed at -1; the setter below rejects any change with UnsupportedOperationException.
        return -1;
    }

    @Override
    public void setLogicalZLevel(int z) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void everyTick(Board board) {
        sequence.increment();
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
    public void enteredBy(Interactor interactor, Board board) {
        if (interactor.isFlying()) {
            return;
        }
        // From here on getRenderInstructions returns both the animated sequence and the overlay; a
        // flying interactor leaves the list as it was.
        instructions = List.of(sequence, overlay);
    }

    @Override
    public boolean canBeOccupiedByAgent() {
        return true;
    }

    @Override
    public void every16Tick(final Board board) {
        board.get(getPosition(), Basket::getAgent)
                .filter(a -> !a.isFlying())
                .ifPresent(agent -> {
                    // Damage is passed with a null direction, and the returned DamageResult is
                    // ignored.
                    agent.receiveDamage(null, board, 1);
                });
    }
}
