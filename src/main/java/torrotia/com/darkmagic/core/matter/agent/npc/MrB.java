/*
 * A stationary character on team DELTA that, unlike the other NPCs, can be killed. The constructor
 * draws a shadow and one static sprite from the prototyping NPC sheet. Interaction triggers the
 * interact event with the acting agent. Each hit lowers its life until the life is below zero, and
 * then the character is cleared from the board. It never moves or flies, and after board setup it
 * hands its board position to the interact event.
 */
package torrotia.com.darkmagic.core.matter.agent.npc;

import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.matter.Matter;
import torrotia.com.darkmagic.core.matter.Quantity;
import torrotia.com.darkmagic.core.matter.agent.AbstractAgent;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.agent.Team;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.com.darkmagic.io.graphics.renderinstruction.StaticAnimationSequence;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class MrB extends AbstractAgent implements Agent {

    public MrB(ObjectNode json, EventFactory eventFactory, String id) {
        // The Quantity passed here starts at 4, while the NPCs that can't be damaged pass
        // Quantity.none.
        super(json, eventFactory, id, new Quantity(4));

        instructions.add(Matter.getShadowInstruction(0, PixelPoint.of(0, 22), CommonGraphicalZLevels.INTERACTOR_Z.z));
        instructions.add(new StaticAnimationSequence(StaticSpriteAsset.propotyping_npcs.config, CommonGraphicalZLevels.INTERACTOR_Z, PixelPoint.zero(), 18));
        setStandingAnimation();
    }

    @Override
    public boolean interact(Board board, Agent agent) {
        interactEvent.trigger(agent);
        return true;
    }

    @Override
    public Interactor.DamageResult receiveDamage(CardinalDirection direction, Board board, int damage) {
        // The damage indicator starts on every hit, including the killing one. Board removal
        // happens before DEATH is returned, so by the time the caller sees the result the agent is
        // already off the board.
        life.decrease(damage);
        damageIndicator.start();
        if (life.isBelowZero()) {
            board.clearAgent(this);
            return Interactor.DamageResult.DEATH;
        }
        return Interactor.DamageResult.SURVIVE;
    }

    @Override
    protected boolean shouldPersistDestroyed() {
        return false;
    }

    @Override
    public void setStandingAnimation() {
    }

    @Override
    public boolean canMoveTo(Board board, Point2 dest, CardinalDirection direction) {
        return false;
    }

    @Override
    public boolean isFlying() {
        return false;
    }

    @Override
    public boolean underPlayerControl() {
        return false;
    }

    @Override
    public Team getTeam() {
        return Team.DELTA;
    }

    /**
     * Does nothing when no interact event is configured.
     */
    @Override
    public void afterBoardInit(Board board) {
        Optional.ofNullable(interactEvent).ifPresent(e -> e.afterBoardInit(board, getPosition()));
    }
}
