/*
 * Marks a target cell for crates and relays crate arrivals and departures to the StateEvent that
 * counts uncovered targets. A destination configured with hasCrate places a new crate on itself
 * after board setup, with that crate already capturing it. Agents may stand on it, and it never
 * moves or takes damage. Its StateEvent must be set by the event's own setup before any crate
 * enters or leaves.
 */
package torrotia.com.darkmagic.core.matter.sokoban;

import torrotia.com.darkmagic.Globals;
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
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.com.darkmagic.io.graphics.renderinstruction.SimpleInstruction;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class CrateDestination extends AbstractIdPointable implements SimpleInteractor {

  private final PixelPoint renderOffset = PixelPoint.of(0, 0);
  /**
   * Column 2 of the crate sprite sheet, which is the same image Crate shows as a visual while it
   * covers a destination.
   */
  private final List<InternalRenderInstruction> instruction = Collections.singletonList(new SimpleInstruction(
      StaticSpriteAsset.crate.config,
      CommonGraphicalZLevels.MIDDLE_Z.z, PixelPoint.of(0, 0), 2, 0));
  /**
   * Initial state from the map only; it is not updated as crates come and go.
   */
  private final boolean hasCrate;
  private StateEvent stateEvent;

  public CrateDestination(ObjectNode json, EventFactory eventFactory, String id) {
    super(json, id);
    hasCrate = json.get("hasCrate").asBoolean();
  }

  @Override
  public void everyTick(Board board) {

  }

  @Override
  public void afterBoardInit(Board board) {
    // A crate placed here replaces this object as the cell's simple interactor, and the crate
    // keeps a reference back to it through its captured field.
    if(!hasCrate) {
      return;
    }
    ObjectNode json = Globals.objectMapper.createObjectNode();
    // Crate's constructor reads this key, so it must be given; the spawned crate has no
    // renderInstructions and gets the default sprite.
    json.put("shouldPersistPositionInfo", true);
    Crate crate = new Crate(json, null, UUID.randomUUID().toString());
    ((SimpleInstruction) crate.getRenderInstructions().get(0)).setColumn(1);
    crate.setCaptured(this);
    board.setSimpleInteractor(crate, getPosition());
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

  public void setStateEvent(StateEvent stateEvent) {
    this.stateEvent = stateEvent;
  }

  public void decrement() {
    // A crate covered this target, so one fewer remains open.
    stateEvent.decrement();
  }

  public void increment() {
    // A crate left this target, so one more is open.
    stateEvent.increment();
  }

  public boolean hasCrate() {
    return hasCrate;
  }

  @Override
  public boolean isFlying() {
    return false;
  }
}
