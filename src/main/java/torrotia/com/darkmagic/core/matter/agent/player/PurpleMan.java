/*
 * Builds the player character, a walking agent whose life is a Quantity of 6, whose hits always
 * leave it alive, and which counts as flying. Input requests turn into actions. Moves become
 * BasicMoveAction unless the agent is pinned. Attack A3 becomes a teleport, A2 becomes a melee
 * hit, and any other attack fires a SkelArrow. Every Ymse code becomes an interaction. Both the
 * move and the teleport end in enterSquareActions, which collects any pickup and notifies the
 * terrain of the square reached. The animation sets are fields that are read by the constructors
 * and by the actions they build.
 */
package torrotia.com.darkmagic.core.matter.agent.player;

import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.matter.Matter;
import torrotia.com.darkmagic.core.matter.Quantity;
import torrotia.com.darkmagic.core.matter.agent.DamageIndicator;
import torrotia.com.darkmagic.core.matter.agent.Team;
import torrotia.com.darkmagic.core.matter.agent.action.Action;
import torrotia.com.darkmagic.core.matter.agent.action.ActionType;
import torrotia.com.darkmagic.core.matter.agent.action.BasicMoveAction;
import torrotia.com.darkmagic.core.matter.agent.action.InteractAction;
import torrotia.com.darkmagic.core.matter.agent.action.LaunchProjectileAction;
import torrotia.com.darkmagic.core.matter.agent.action.MeleeAttack;
import torrotia.com.darkmagic.core.matter.agent.action.MoveAction;
import torrotia.com.darkmagic.core.matter.agent.action.NullAction;
import torrotia.com.darkmagic.core.matter.agent.action.TeleportAction;
import torrotia.com.darkmagic.core.matter.agent.action.ai.Brain;
import torrotia.com.darkmagic.core.matter.agent.action.ai.resolver.active.planning.RangedPlanResolver;
import torrotia.com.darkmagic.core.matter.agent.control.AbstractWalkingAgent;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.core.matter.projectile.SkelArrow;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CardinalDirectionAnimSet;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.com.darkmagic.io.graphics.renderinstruction.SequentialAnimationSequence;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class PurpleMan extends AbstractWalkingAgent {

    public PurpleMan(ObjectNode json, EventFactory eventFactory, String id) {
        // Used for loading from a map. It starts with a life of 6 and a brain built from a
        // RangedPlanResolver. The lambda hands the new agent to Brain.standard.
        super(json, eventFactory, id, new Quantity(6), (agent) -> Brain.standard(agent, new RangedPlanResolver()));
        // Field initialisers run after super(...) returns and before this body, so standingAnims,
        // although declared at the bottom, already exists here. The shadow goes in first, at an
        // offset of 22 pixels down.
        instructions.add(Matter.getShadowInstruction(0, PixelPoint.of(0, 22), CommonGraphicalZLevels.INTERACTOR_Z.z));
        // Starts the agent facing east with the standing frame.
        instructions.add(standingAnims.get(CardinalDirection.E));
        damageIndicator = DamageIndicator.colorOfMagic();
    }

    public PurpleMan() {
        // Built without map data. It uses an empty JSON object, an empty EventFactory and the id
        // "player". Its brain factory returns null, so no brain is made.
        super(Globals.objectMapper.createObjectNode(), EventFactory.empty(), "player", new Quantity(6), (agent) -> null);
        instructions.add(Matter.getShadowInstruction(0, PixelPoint.of(0, 22), CommonGraphicalZLevels.INTERACTOR_Z.z));
        instructions.add(standingAnims.get(CardinalDirection.E));
        damageIndicator = DamageIndicator.colorOfMagic();
    }

    @Override
    public Interactor.DamageResult receiveDamage(CardinalDirection direction, Board board, int damage) {
        // Takes no damage and never dies, whatever the amount or direction.
        return Interactor.DamageResult.SURVIVE;
    }

    @Override
    protected boolean shouldPersistDestroyed() {
        // Returns false, so destruction is not stored for this agent.
        return false;
    }

    @Override
    public void setStandingAnimation(){
        // Swaps the main render instruction for the standing frame of whatever direction the agent
        // faces now.
        setMainRenderInstruction(standingAnims.get(getCurrentDirection()));
    }

    @Override
    public MoveAction createMoveAction(CardinalDirection dir) {
        // While pinned, any move request gives a NullAction in place of a real step.
        if(isPinned){
            return new NullAction(this);
        }
        // The move plays moveAnims and calls enterSquareActions as its square-entry callback.
        return new BasicMoveAction(
                this,
                5,
                dir,
                moveAnims,
                this::enterSquareActions);
    }

    /**
     * Runs after the agent reaches a square, by walking or teleporting. It lets a pickup in the
     * square be picked up by this agent, then tells the terrain there that it was entered. Either
     * step is skipped if the square has no such thing.
     */
    private void enterSquareActions(Board board) {
        board.get(getPosition(), Basket::getPickup).ifPresent(p -> p.pickupBy(this, board));
        board.getTerrain(getPosition()).ifPresent(p -> p.enteredBy(this, board));
    }

    @Override
    public Optional<Action> createAttackAction(ActionType.Attack attack, CardinalDirection direction) {
        // Each call builds a new action, and the default branch also builds a new arrow, so no
        // action object is shared between attacks.
        return switch (attack) {
            // The teleport reuses enterSquareActions, so landing also collects pickups and
            // triggers the terrain.
            case A3 -> Optional.of(new TeleportAction(
                    this,
                    0,
                    standingAnims,
                    this::enterSquareActions));
            // A melee hit in the requested direction, shown with the standing frames.
            case A2 -> Optional.of(new MeleeAttack(
                    this,
                    direction,
                    standingAnims,
                    1));
            // Every attack other than A3 and A2 fires a SkelArrow from this agent in the requested
            // direction.
            default -> Optional.of(new LaunchProjectileAction(
                    this,
                    new SkelArrow(this, direction, 10),
                    0,
                    standingAnims,
                    2, 1));
        };
    }

    @Override
    public Optional<Action> createYmseAction(ActionType.Ymse code) {
        // Ignores the code and always returns an InteractAction for this agent.
        return Optional.of(new InteractAction(this));
    }

    @Override
    public Team getTeam() {
        return Team.ALPHA;
    }

    @Override
    public boolean canMoveTo(Board board, Point2 dest, CardinalDirection direction) {
        // Only checks that the board has data at the destination. The direction and anything
        // standing there are not looked at.
        return board.getBoardData().get(dest).isPresent();
    }

    @Override
    public boolean isFlying() {
        // Always reports flying.
        return true;
    }
    
    // Animations
    
    private final CardinalDirectionAnimSet moveAnims = new CardinalDirectionAnimSet(
            new SequentialAnimationSequence(StaticSpriteAsset.purpleman.config, CommonGraphicalZLevels.INTERACTOR_Z.z, 3, 0, 5),
            new SequentialAnimationSequence(StaticSpriteAsset.purpleman.config, CommonGraphicalZLevels.INTERACTOR_Z.z, 2, 6, 11),
            new SequentialAnimationSequence(StaticSpriteAsset.purpleman.config, CommonGraphicalZLevels.INTERACTOR_Z.z, 3, 12, 17),
            new SequentialAnimationSequence(StaticSpriteAsset.purpleman.config, CommonGraphicalZLevels.INTERACTOR_Z.z, 2, 18, 23),
            
            false);
    /**
     * A static set of four frames, one per direction, read by the constructors, by
     * setStandingAnimation and by the attack actions.
     */
    private final CardinalDirectionAnimSet standingAnims = CardinalDirectionAnimSet.staticSet(StaticSpriteAsset.purpleman.config,
            CommonGraphicalZLevels.INTERACTOR_Z,
            24, 25, 26, 27);

}
