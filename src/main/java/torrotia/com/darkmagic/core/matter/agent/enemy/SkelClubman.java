/*
 * Defines a walking skeleton enemy that fights in melee: its brain uses a DumbMeleePlanResolver
 * set to attack A1, and its attack factory returns a MeleeAttack in the requested direction. The
 * constructor passes the JSON, event factory, id, a Quantity of 2 and the brain factory to
 * AbstractWalkingAgent, then adds its starting render instructions. The animation-set fields feed
 * the move, attack and standing methods, and all of them read the skel_clubman sprite config at
 * the interactor z level.
 */
package torrotia.com.darkmagic.core.matter.agent.enemy;

import torrotia.com.avivutil.Tuple;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.matter.Matter;
import torrotia.com.darkmagic.core.matter.Quantity;
import torrotia.com.darkmagic.core.matter.agent.action.Action;
import torrotia.com.darkmagic.core.matter.agent.action.ActionType;
import torrotia.com.darkmagic.core.matter.agent.action.BasicMoveAction;
import torrotia.com.darkmagic.core.matter.agent.action.InteractAction;
import torrotia.com.darkmagic.core.matter.agent.action.MeleeAttack;
import torrotia.com.darkmagic.core.matter.agent.action.MoveAction;
import torrotia.com.darkmagic.core.matter.agent.action.NullAction;
import torrotia.com.darkmagic.core.matter.agent.action.ai.Brain;
import torrotia.com.darkmagic.core.matter.agent.action.ai.resolver.active.planning.DumbMeleePlanResolver;
import torrotia.com.darkmagic.core.matter.agent.control.AbstractWalkingAgent;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CardinalDirectionAnimSet;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class SkelClubman extends AbstractWalkingAgent {

  public SkelClubman(ObjectNode json, EventFactory eventFactory, String id) {
    super(
        json,
        eventFactory,
        id,
        new Quantity(2L),
        a -> Brain.standard(a, new DumbMeleePlanResolver(ActionType.Attack.A1)));

    // Instance fields are initialized once super() returns, so standingAnims exists here; the
    // shadow is offset 22 pixels down, and the agent starts facing east.
    instructions.add(Matter.getShadowInstruction(0, PixelPoint.of(0, 22), CommonGraphicalZLevels.INTERACTOR_Z.z));
    instructions.add(this.standingAnims.get(CardinalDirection.E));
  }

  @Override
  protected boolean shouldPersistDestroyed() {
    return true;
  }

  @Override
  public MoveAction createMoveAction(CardinalDirection dir) {
    // A pinned clubman gets a NullAction instead of a BasicMoveAction, which keeps the MoveAction
    // return type intact.
    if (isPinned) {
      return new NullAction(this);
    }
    // Moves pass 16, where SkelArcher passes 18, with an empty consumer as the last argument.
    return new BasicMoveAction(this, 16, dir, moveAnims, $ -> {});
  }

  @Override
  public Interactor.DamageResult receiveDamage(
      CardinalDirection attackDirection, Board board, int damageAmount) {
    // The superclass result is returned as it is.
    Interactor.DamageResult damageResult = super.receiveDamage(attackDirection, board, damageAmount);
    if (damageResult == Interactor.DamageResult.DEATH) {
    }
    return damageResult;
  }

  @Override
  public Optional<Action> createAttackAction(ActionType.Attack attack, CardinalDirection direction) {
    // The attack argument is not read, so A1 from the resolver and any other attack type produce
    // the same MeleeAttack with the value 1; the Optional is always present.
    return Optional.of(new MeleeAttack(this, direction, attackAnims, 1));
  }

  @Override
  public Optional<Action> createYmseAction(ActionType.Ymse code) {
    // Every Ymse code maps to an InteractAction, whatever its value.
    return Optional.of(new InteractAction(this));
  }

  @Override
  public void setStandingAnimation() {
    // Chooses the standing frame for the current facing direction.
    setMainRenderInstruction(this.standingAnims.get(getCurrentDirection()));
  }

  private final CardinalDirectionAnimSet moveAnims =
      CardinalDirectionAnimSet.sequentialSet(
          StaticSpriteAsset.skel_clubman.config,
          CommonGraphicalZLevels.INTERACTOR_Z,
          3,
          Tuple.of(4, 9),
          Tuple.of(10, 15),
          Tuple.of(16, 21),
          Tuple.of(22, 27),
          false);

  /**
   * The attack ranges 28–30 through 37–39 use 3 where the archer's attack set uses 5, while the
   * frame layout matches the archer's sheet.
   */
  private final CardinalDirectionAnimSet attackAnims =
      CardinalDirectionAnimSet.sequentialSet(
          StaticSpriteAsset.skel_clubman.config,
          CommonGraphicalZLevels.INTERACTOR_Z,
          3,
          Tuple.of(28, 30),
          Tuple.of(31, 33),
          Tuple.of(34, 36),
          Tuple.of(37, 39),
          true);

  private final CardinalDirectionAnimSet standingAnims =
      CardinalDirectionAnimSet.staticSet(
          StaticSpriteAsset.skel_clubman.config, CommonGraphicalZLevels.INTERACTOR_Z, 0, 1, 2, 3);
}
