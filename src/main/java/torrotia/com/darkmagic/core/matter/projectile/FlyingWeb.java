/*
 * Harmless web shot: a zero-damage standard projectile that ignores its caster and existing webs,
 * and that drops a Web interactor on its final cell when it ends. isNoisy decides whether the
 * launch sound plays and is carried over to a reflected web. customEndActions looks up the cell's
 * basket. It places a new Web only when no non-web simple interactor occupies the cell and the
 * terrain has a group other than Water's, then passes the web to the terrain's enteredBy.
 */
package torrotia.com.darkmagic.core.matter.projectile;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.core.matter.interactor.Web;
import torrotia.com.darkmagic.core.matter.terrain.custom.Water;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.AnimationSequence;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.com.darkmagic.io.graphics.renderinstruction.SequentialAnimationSequence;
import torrotia.com.darkmagic.io.sound.StaticSoundAsset;

import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

public class FlyingWeb extends AbstractStandardProjectile implements Projectile {

    private final AnimationSequence sequence;
    private final List<InternalRenderInstruction> instruction;
    private final Supplier<Projectile> reflect;
    private final boolean isNoisy;

    public FlyingWeb(Interactor caster, CardinalDirection direction, int range, boolean isNoisy) {
        super(direction, range, 2, 0, d -> d != caster && !(d instanceof Web)); // don't check on other webs
        this.sequence = new SequentialAnimationSequence(
                StaticSpriteAsset.projectiles.config,
                CommonGraphicalZLevels.PROJECTILE_Z.z,
                2,
                23, 26
        );
        if(direction != CardinalDirection.S) {
            this.getMainAnimation().setZLevel(CommonGraphicalZLevels.MIDDLE_Z.z);
        }
        this.instruction = Collections.singletonList(this.sequence);
        this.isNoisy = isNoisy;
        // A reflected web keeps the range and noise setting but has no caster, so it can hit the
        // one who cast the original.
        this.reflect = () -> new FlyingWeb(null, direction.getReverse(), range, isNoisy);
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
        if(this.isNoisy) {
            Globals.soundInstructionService.play(StaticSoundAsset.release2.config);
        }
    }

    @Override
    protected void customEndActions(Board board, Point2 position) {
        Basket basket = board.getBoardData().get(position).orElse(null);
        // A position with no basket, such as one off the map, gets no web.
        if(basket == null) return;
        // An existing Web does not block placement, so a cell already holding a web gets a fresh
        // one.
        boolean existing = basket.getSimpleInteractor()
                .filter(i -> !(i instanceof Web))
                .isPresent();
        // Terrain without a group fails this test just as water does, so such a cell never gets a
        // web.
        boolean notWater = basket.getTerrain().getGroup()
                .filter(g -> !g.equals(Water.group))
                .isPresent();
        if(!existing && notWater) {
            Web web = new Web(UUID.randomUUID().toString());
            board.setSimpleInteractor(web, position);
            basket.getTerrain().enteredBy(web, board);
        }
    }

    @Override
    protected Projectile reflect() {
        return this.reflect.get();
    }
}
