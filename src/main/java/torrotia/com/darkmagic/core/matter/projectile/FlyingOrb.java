/*
 * Damaging orb fired by a caster. It runs AbstractStandardProjectile's tick cycle with damage 1
 * and a move speed of 2, and ignores its caster as a target. At launch it plays a release sound.
 * At the end of its life it plays an explosion sound and leaves an ExplodingProjectile on the last
 * cell.
 */
package torrotia.com.darkmagic.core.matter.projectile;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.AnimationSequence;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.com.darkmagic.io.graphics.renderinstruction.SequentialAnimationSequence;
import torrotia.com.darkmagic.io.sound.StaticSoundAsset;

import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

public class FlyingOrb extends AbstractStandardProjectile implements Projectile {

    private final AnimationSequence sequence;
    private final List<InternalRenderInstruction> instruction;
    private final Supplier<Projectile> reflect;

    public FlyingOrb(Interactor caster, CardinalDirection direction, int range) {
        this(caster, direction, range, 2);
    }

    private FlyingOrb(Interactor caster, CardinalDirection direction, int range, int moveSpeed) {
        // The filter drops only the caster itself, so the orb can leave its caster's cell without
        // hitting it.
        super(direction, range, moveSpeed, 1, d -> d != caster);
        this.sequence = new SequentialAnimationSequence(
                StaticSpriteAsset.projectiles.config,
                CommonGraphicalZLevels.PROJECTILE_Z.z,
                2,
                0, 3
        );
        // Any direction but south draws the orb on the middle layer until its first move resets it
        // to the projectile layer.
        if(direction != CardinalDirection.S) {
            this.getMainAnimation().setZLevel(CommonGraphicalZLevels.MIDDLE_Z.z);
        }
        this.instruction = Collections.singletonList(this.sequence);
        // The reflected orb has no caster, travels in the reverse direction with the same range,
        // and uses a move speed of 4. This shrinks each render step from a third to a fifth of a
        // square.
        this.reflect = () -> new FlyingOrb(null, direction.getReverse(), range, 4);
    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        return this.instruction;
    }

    @Override
    public int getRank() {
        return 0;
    }

    @Override
    protected AnimationSequence getMainAnimation() {
        return this.sequence;
    }

    @Override
    protected void customInitActions(Board board) {
        Globals.soundInstructionService.play(StaticSoundAsset.release6.config);
    }

    @Override
    protected void customEndActions(Board board, Point2 position) {
        Globals.soundInstructionService.play(StaticSoundAsset.explosion.config);
        // The explosion is placed on the cell captured before this orb was cleared, so it appears
        // where the orb stopped.
        board.setProjectile(new ExplodingProjectile(), position);
    }

    @Override
    protected Projectile reflect() {
        return this.reflect.get();
    }
}
