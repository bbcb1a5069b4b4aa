/*
 * An interactor that getBlockers returns when terrain stops a projectile. It reports death on any
 * damage, has no life, draws nothing and does nothing each tick. It also refuses interaction, is
 * not flying and asks not to persist position info.
 */
package torrotia.com.darkmagic.core.matter.projectile;

import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.AbstractPointable;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.matter.Quantity;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;

import java.util.Collections;
import java.util.List;

public class TerrainProjectileBlocker extends AbstractPointable implements Interactor {

    @Override
    public Interactor.DamageResult receiveDamage(CardinalDirection direction, Board board, int damage) {
        // Death is reported whatever the damage or direction, even zero.
        return DamageResult.DEATH;
    }

    @Override
    public Quantity getLife() {
        return Quantity.none;
    }

    @Override
    public String getId() {
        // No id is provided; callers get null.
        return null;
    }

    @Override
    public void everyTick(Board board) {

    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        return Collections.emptyList();
    }

    @Override
    public PixelPoint getRenderOffset() {
        return PixelPoint.zero();
    }

    @Override
    public boolean shouldPersistPositionInfo() {
        return false;
    }

    @Override
    public boolean interact(Board board, Agent agent) {
        return false;
    }

    @Override
    public boolean isFlying() {
        return false;
    }
}
