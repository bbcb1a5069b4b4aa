package torrotia.com.darkmagic.core.matter.sokoban;

import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.matter.AbstractIdPointable;
import torrotia.com.darkmagic.core.matter.Quantity;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.core.matter.interactor.SimpleInteractor;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.AnimationSequence;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.com.darkmagic.io.graphics.renderinstruction.SequentialAnimationSequence;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Animated marker that StateEvent puts on its own cell once every crate destination is covered,
 * and removes again when one is uncovered. It does nothing else: agents can stand on it, and it
 * cannot be pushed, damaged or used. The instruction list is held per instance, so each portal
 * advances its own animation once per tick.
 */
public class Portal extends AbstractIdPointable implements SimpleInteractor {
  private final PixelPoint renderOffset = PixelPoint.of(0, 0);
  private final List<InternalRenderInstruction> instruction = Collections.singletonList(new SequentialAnimationSequence(
      StaticSpriteAsset.crate.config,
      CommonGraphicalZLevels.MIDDLE_Z.z, 7, 3, 8).withRenderOffset(PixelPoint.of(0, 4)));

  public Portal(ObjectNode json, EventFactory eventFactory, String id) {
    super(json, id);
  }

  /**
   * Gives the portal a random id when no map data supplies one.
   */
  public Portal() {
    super(UUID.randomUUID().toString());
  }

  @Override
  public void everyTick(Board board) {
    ((AnimationSequence) instruction.get(0)).increment();
  }

  @Override
  public List<InternalRenderInstruction> getRenderInstructions() {
    return instruction;
  }

  @Override
  public PixelPoint getRenderOffset() {
    return renderOffset;
  }

  @Override
  public boolean isOccupyAbleByAgent() {
    return true;
  }

  @Override
  public boolean isPushable(Board board, CardinalDirection direction) {
    return false;
  }

  @Override
  public void push(Board board, CardinalDirection direction) {

  }

  @Override
  public boolean interact(Board board, Agent agent) {
    return false;
  }

  @Override
  public Quantity getLife() {
    return Quantity.none;
  }

  @Override
  public boolean shouldPersistPositionInfo() {
    return false;
  }

  @Override
  public Interactor.DamageResult receiveDamage(CardinalDirection direction, Board board, int damage) {
    return Interactor.DamageResult.SURVIVE;
  }

  @Override
  public boolean isFlying() {
    return false;
  }
}
