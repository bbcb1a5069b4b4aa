/*
 * An orb that carries its casting player along the player's facing direction, cell by cell. Each
 * tick advances the animation and slides the orb's and the player's drawing offset forward. While
 * both tickers read zero it checks the starting cell, and each move step relocates the orb and the
 * player's position together. The flight ends by exploding on a blocker, at the board edge, or
 * when stamina runs out. Each ending puts the player back on the board, with damage in some cases.
 */
package torrotia.com.darkmagic.core.matter.projectile;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.AbstractPointable;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.agent.control.ControllableAgent;
import torrotia.com.darkmagic.core.matter.interactor.DamageAble;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.core.matter.terrain.Terrain;
import torrotia.com.darkmagic.core.util.Ticker;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.AnimationSequence;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.com.darkmagic.io.graphics.renderinstruction.SequentialAnimationSequence;
import torrotia.com.darkmagic.io.sound.StaticSoundAsset;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class TeleportingOrb extends AbstractPointable implements Projectile {

    protected final CardinalDirection direction;
    /**
     * Offset shared with the player each tick; reset to zero only when a move finds the path
     * clear.
     */
    protected PixelPoint renderOffset = PixelPoint.of(0, 0);

    private final AnimationSequence sequence =
            new SequentialAnimationSequence(StaticSpriteAsset.projectiles.config, CommonGraphicalZLevels.PROJECTILE_Z.z, 2, 0, 3);

    /**
     * Set from the launch cell's terrain and compared with the landing terrain to decide fall
     * damage.
     */
    private int logicalZLevel = 0;

    private static final int moveSpeed = 2;
    /**
     * Pixels added per tick for each unit of direction; for a direction of (1,0) the offset grows
     * by (21,0) each tick.
     */
    private static final int pixelOffsetConstant = 21;

    private final Ticker staminaTicker;
    private final Ticker moveTicker = new Ticker(moveSpeed);
    private final ControllableAgent player;

    public TeleportingOrb(ControllableAgent player) {
        this.direction = player.getCurrentDirection();
        staminaTicker = new Ticker(2);
        if(direction != CardinalDirection.S)
            sequence.setZLevel(CommonGraphicalZLevels.MIDDLE_Z.z);
        this.player = player;
    }


    @Override
    public void everyTick(Board board) {
        sequence.increment();

        incrementPixelOffset();
        // The player is drawn with the orb's offset, so both appear to slide together.
        player.setPixelOffset(renderOffset);

        initial(board);

        moveTicker.next(() -> endMove(board));
    }

    private void initial(Board board) {
        if(staminaTicker.isZero() && moveTicker.isZero()) {
            // Throws IllegalStateException if the orb's cell has no terrain.
            logicalZLevel = board.getTerrain(getPosition())
                    .orElseThrow(IllegalStateException::new).getLogicalZLevel();
            Optional<DamageAble> blockers = board.getTerrain(getPosition())
                    .flatMap(t -> Projectile.getExitTerrainBlocker(t, this));
            // A start cell with a blocked exit ends the flight at once: the player is put back on
            // that cell with 1 damage, standing animation and zero offset.
            if (blockers.isPresent()) {
                endLife(board);
                board.setAgent(player, player.getPosition());
                player.receiveDamage(null, board, 1);
                player.setStandingAnimation();
                player.setPixelOffset(PixelPoint.zero());
            } else {
                Globals.soundInstructionService.play(StaticSoundAsset.release6.config);
            }
            return;
        }


    }

    private void endMove(Board board) {
        // Restores the projectile draw level that non-south orbs switched away from at launch.
        sequence.setZLevel(CommonGraphicalZLevels.PROJECTILE_Z.z);

        Point2 pos = getPosition();
        board.clear(pos, Basket::clearProjectile);

        Point2 nextPos = pos.add(direction.dir);
        boolean stillInBounds = board.setProjectile(this, nextPos);
        // Off the board the orb stays on its last cell. The player's position follows the orb.
        if(!stillInBounds)
            setPosition(pos);
        // The player's position is copied before any endLife call, because endLife nulls the orb's
        // position and later steps read player.getPosition().
        player.setPosition(getPosition());
        player.setPixelOffset(PixelPoint.zero());
        if(stillInBounds) {
            if (!Projectile.getBlockers(board, this).isEmpty()) {
                // A simple interactor on the cell is preferred; the agent is consulted only when
                // none is present.
                Optional<Interactor> interactor = board.get(getPosition(), Basket::getSimpleInteractor).<Interactor>map(i -> i)
                        .or(() -> board.get(getPosition(), Basket::getAgent));
                // True only when the hit interactor reports death; with no interactor found it
                // stays false.
                boolean cleared = interactor.map(i -> i.receiveDamage(direction, board,1)).map(r -> r.isDeath).orElse(false);
                endLife(board);
                // If the blocker died the player takes its cell; otherwise the player lands one
                // cell back along the direction and takes 1 damage.
                if(cleared)
                    board.setAgent(player, player.getPosition());
                else {
                    board.setAgent(player, player.getPosition().subtract(direction.dir));
                    player.receiveDamage(null, board, 1);
                }
            } else {

                renderOffset = PixelPoint.of(0,0);
                // On a clear path the flight goes on until staminaTicker fires, then ends on the
                // current cell.
                staminaTicker.next(() -> {
                    endLife(board);
                    Terrain terrain = board.getTerrain(player.getPosition()).orElseThrow(IllegalStateException::new);
                    // If the landing terrain cannot hold an agent, the player is placed one
                    // further step along the direction.
                    if(terrain.canBeOccupiedByAgent())
                        board.setAgent(player, player.getPosition());
                    else {
                        board.setAgent(player, player.getPosition().add(direction.dir));
                        System.out.println("todo edge case");
                    }
                    // Launching from level 2 and landing on level 1 costs 1 damage; equal or
                    // higher ground costs nothing.
                    if(terrain.getLogicalZLevel() < logicalZLevel)
                        player.receiveDamage(null, board, 1);
                });
            }
        } else {
            // The board edge stops the orb like a blocker: the player lands on its last cell with
            // 1 damage.
            endLife(board);
            board.setAgent(player, player.getPosition());
            player.receiveDamage(null, board, 1);
        }
    }

    private void incrementPixelOffset() {
        PixelPoint incrementPx = PixelPoint.of(direction.dir.multiply(pixelOffsetConstant));
        renderOffset = renderOffset.add(incrementPx);
    }

    @Override
    public void endLife(Board board) {
        Point2 pos = getPosition();
        // The position is saved first, then nulled before the explosion takes the cell.
        setPosition(null);
        Globals.soundInstructionService.play(StaticSoundAsset.explosion.config);
        board.setProjectile(new ExplodingProjectile(), pos);
    }

    @Override
    public int getLogicalZLevel() {
        return logicalZLevel;
    }

    @Override
    public List<InternalRenderInstruction> getRenderInstructions() {
        return Collections.singletonList(sequence);
    }

    @Override
    public PixelPoint getRenderOffset() {
        return renderOffset;
    }

    @Override
    public CardinalDirection getDirection() {
        return direction;
    }

    @Override
    public int getRank() {
        // Rank 1 beats rank-0 projectiles in Projectile.merge.
        return 1;
    }
}
