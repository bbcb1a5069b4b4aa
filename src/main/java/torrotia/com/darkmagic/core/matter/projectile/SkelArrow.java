/*
 * An arrow projectile with one fixed sprite per cardinal direction, drawn at the middle level when
 * flying north. It plays a release sound on starting. On ending it puts an ExplodingProjectile
 * with its own short sequence on the final cell and plays a knock sound. With rank 0 it loses
 * merges against any higher-ranked projectile.
 */
package torrotia.com.darkmagic.core.matter.projectile;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.AnimationSequence;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CardinalDirectionAnimSet;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.com.darkmagic.io.graphics.renderinstruction.SequentialAnimationSequence;
import torrotia.com.darkmagic.io.sound.StaticSoundAsset;

import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

public class SkelArrow extends AbstractStandardProjectile implements Projectile {

    private final List<InternalRenderInstruction> instruction;

    private final Supplier<Projectile> reflect;

    public SkelArrow(Interactor caster, CardinalDirection direction, int range) {
        // The caster is excluded by identity; reflected arrows pass null, so they exclude no
        // non-null interactor.
        super(direction, range, 3, 1, d -> d != caster);
        CardinalDirectionAnimSet animSet = CardinalDirectionAnimSet.staticSet(StaticSpriteAsset.projectiles.config, CommonGraphicalZLevels.PROJECTILE_Z, 14, 15, 16, 17);
        // Only the sprite for the launch direction is kept, and it must be in place before
        // getMainAnimation is called below.
        this.instruction = Collections.singletonList(animSet.get(direction));
        if(direction == CardinalDirection.N)
            getMainAnimation().setZLevel(CommonGraphicalZLevels.MIDDLE_Z.z);

        // The arrow starts with one pixel-offset step already applied and its move ticker set to
        // 1.
        incrementPixelOffset();
        moveTicker.setTicks(1);
        // The reflected arrow keeps the range and flies in the reversed direction.
        reflect = () -> new SkelArrow(null, direction.getReverse(), range);
    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        return instruction;
    }

    @Override
    public int getRank() {
        return 0;
    }

    @Override
    protected AnimationSequence getMainAnimation() {
        // The cast relies on the direction set returning an AnimationSequence.
        return (AnimationSequence) instruction.get(0);
    }

    @Override
    protected void customInitActions(Board board) {
        Globals.soundInstructionService.play(StaticSoundAsset.release.config);
    }

    @Override
    protected void customEndActions(Board board, Point2 pos) {
        board.setProjectile(new ExplodingProjectile(
                new SequentialAnimationSequence(StaticSpriteAsset.projectiles.config, CommonGraphicalZLevels.PROJECTILE_Z.z, 1, 18, 20)), pos);
        Globals.soundInstructionService.play(StaticSoundAsset.knock.config);
    }

    @Override
    protected Projectile reflect() {
        return reflect.get();
    }
}
