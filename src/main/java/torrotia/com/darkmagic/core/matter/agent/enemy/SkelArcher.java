/*
 * Defines a walking skeleton enemy that fights at range: its brain is built with a
 * RangedPlanResolver, and its attack factory launches a SkelArrow in the requested direction. The
 * constructor hands the JSON, event factory, id, a Quantity of 2 and the brain factory to
 * AbstractWalkingAgent, then adds its starting render instructions. The three animation-set fields
 * supply frames to the move, attack and standing methods, and all of them read the skel_archer
 * sprite config at the interactor z level.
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
import torrotia.com.darkmagic.core.matter.agent.action.LaunchProjectileAction;
import torrotia.com.darkmagic.core.matter.agent.action.MoveAction;
import torrotia.com.darkmagic.core.matter.agent.action.NullAction;
import torrotia.com.darkmagic.core.matter.agent.action.ai.Brain;
import torrotia.com.darkmagic.core.matter.agent.action.ai.resolver.active.planning.RangedPlanResolver;
import torrotia.com.darkmagic.core.matter.agent.control.AbstractWalkingAgent;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.core.matter.projectile.SkelArrow;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CardinalDirectionAnimSet;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public class SkelArcher extends AbstractWalkingAgent {

  public SkelArcher(ObjectNode json, EventFactory eventFactory, String id) {
    super(
        json,
        eventFactory,
        id,
        new Quantity(2L),
        a -> Brain.standard(a, new RangedPlanResolver()));

    // Field initializers run after super() returns and before this body, so standingAnims is
    // already built here; the shadow sits 22 pixels down, and the starting pose faces east.
    instructions.add(Matter.getShadowInstruction(0, PixelPoint.of(0, 22), CommonGraphicalZLevels.INTERACTOR_Z.z));
    instructions.add(this.standingAnims.get(CardinalDirection.E));
  }

  @Override
  protected boolean shouldPersistDestroyed() {
    return true;
  }

  @Override
  public MoveAction createMoveAction(CardinalDirection dir) {
    // While pinned, the factory returns a NullAction in place of a BasicMoveAction, so callers
    // still receive a MoveAction either way.
    if (isPinned) {
      return new NullAction(this);
    }
    // Moves pass 18 where SkelClubman passes 16, plus an empty consumer as the last argument.
    return new BasicMoveAction(this, 18, dir, moveAnims, $ -> {});
  }

  @Override
  public Optional<Action> createAttackAction(ActionType.Attack attack, CardinalDirection direction) {
    // The attack argument is ignored, so every attack type yields the same launch; each call
    // builds a fresh SkelArrow with the value 5, and the Optional is never empty.
    return Optional.of(
        new LaunchProjectileAction(
            this, new SkelArrow(this, direction, 5), 0, attackAnims, 15, 9));
  }

  @Override
  public Optional<Action> createYmseAction(ActionType.Ymse code) {
    // The code argument is ignored; every Ymse request becomes an InteractAction.
    return Optional.of(new InteractAction(this));
  }

  @Override
  public void setStandingAnimation() {
    // Picks the standing frame that matches the direction the agent currently faces.
    setMainRenderInstruction(this.standingAnims.get(getCurrentDirection()));
  }

  @Override
  public Interactor.DamageResult receiveDamage(
      CardinalDirection attackDirection, Board board, int damageAmount) {
    Interactor.DamageResult damageResult = super.receiveDamage(attackDirection, board, damageAmount);
    if (damageResult == Interactor.DamageResult.DEATH) {
    }
    return damageResult;
  }

  /**
   * The move ranges 4–9 through 22–27 follow directly after the standing indices 0–3, and the
   * attack ranges 28–39 come next, so the sheet is used in consecutive blocks.
   */
  private final CardinalDirectionAnimSet moveAnims =
      CardinalDirectionAnimSet.sequentialSet(
          StaticSpriteAsset.skel_archer.config,
          CommonGraphicalZLevels.INTERACTOR_Z,
          3,
          Tuple.of(4, 9),
          Tuple.of(10, 15),
          Tuple.of(16, 21),
          Tuple.of(22, 27),
          false);

  private final CardinalDirectionAnimSet attackAnims =
      CardinalDirectionAnimSet.sequentialSet(
          StaticSpriteAsset.skel_archer.config,
          CommonGraphicalZLevels.INTERACTOR_Z,
          5,
          Tuple.of(28, 30),
          Tuple.of(31, 33),
          Tuple.of(34, 36),
          Tuple.of(37, 39),
          true);

  private final CardinalDirectionAnimSet standingAnims =
      CardinalDirectionAnimSet.staticSet(
          StaticSpriteAsset.skel_archer.config, CommonGraphicalZLevels.INTERACTOR_Z, 0, 1, 2, 3);
}
