/*
 * A slow orb projectile that, when its flight ends, leaves an OrbMine on its final cell. When that
 * mine ends, it plays an explosion sound and puts an ExplodingProjectile on the same cell. Orb and
 * mine share one animation sequence, so the mine keeps the orb's frames and draw level. Reflection
 * builds a fresh orb with no caster, the reversed direction and the same stamina.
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

public class HoverOrb extends AbstractStandardProjectile implements Projectile {

    private final AnimationSequence sequence =
            new SequentialAnimationSequence(StaticSpriteAsset.projectiles.config, CommonGraphicalZLevels.PROJECTILE_Z.z, 2, 0, 3);

    private static final int moveSpeed = 2;

    private final List<InternalRenderInstruction> instruction = Collections.singletonList(sequence);
    private final Supplier<Projectile> reflect;
    private final int stamina;

    public HoverOrb(Interactor caster, CardinalDirection direction, int stamina) {
        // The predicate skips only the caster, by identity; a reflected orb passes null, so it
        // excludes no non-null interactor.
        super(direction, 1, moveSpeed, 1, d -> d != caster);
        // Field initializers have run by this point, so sequence is already set; every direction
        // except south is drawn at the middle level.
        if(direction != CardinalDirection.S)
            getMainAnimation().setZLevel(CommonGraphicalZLevels.MIDDLE_Z.z);
        // Direction and stamina are captured here so each reflection yields a new orb rather than
        // this one.
        reflect = () -> new HoverOrb(null, direction.getReverse(), stamina);
        this.stamina = stamina;
    }



    @Override
    protected AnimationSequence getMainAnimation() {
        return sequence;
    }

    @Override
    protected void customInitActions(Board board) {

    }

    @Override
    protected void customEndActions(Board board, Point2 pos) {
        // The mine receives this same sequence instance and the orb's stamina, with damage 1.
        board.setProjectile(new OrbMine(sequence, stamina, 1), pos);
    }

    @Override
    protected Projectile reflect() {
        return reflect.get();
    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        return instruction;
    }


    private static final class OrbMine extends AbstractMine{

        public OrbMine(AnimationSequence sequence, int stamina, int damage) {
            super(sequence, stamina, damage);
        }

        @Override
        protected void customEndActions(Board b, Point2 pos) {
            Globals.soundInstructionService.play(StaticSoundAsset.explosion.config);
            b.setProjectile(new ExplodingProjectile(), pos);
        }



    }
}
