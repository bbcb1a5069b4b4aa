/*
 * Implements a pushable crate for sokoban puzzles: it blocks agents and, when pushed or damaged,
 * moves one cell at once on the board while a nested move action slides its sprite into place over
 * later ticks. When a crate enters a cell holding a CrateDestination, it takes the destination's
 * place as that cell's simple interactor, remembers it as captured, and tells it to decrement. On
 * leaving, it puts the destination back and tells it to increment. The captured destination is
 * drawn meanwhile as a separate visual.
 */
package torrotia.com.darkmagic.core.matter.sokoban;

import torrotia.com.avivutil.Require;
import torrotia.com.darkmagic.GlobalConstants;
import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.matter.AbstractIdPointable;
import torrotia.com.darkmagic.core.matter.Quantity;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.agent.action.Action;
import torrotia.com.darkmagic.core.matter.agent.control.AbstractWalkingAgent;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.core.matter.interactor.SimpleInteractor;
import torrotia.com.darkmagic.core.matter.visuals.SimpleCustomVisual;
import torrotia.com.darkmagic.core.matter.visuals.Visual;
import torrotia.com.darkmagic.core.util.Ticker;
import torrotia.com.darkmagic.io.graphics.PixelPoint;
import torrotia.com.darkmagic.io.graphics.asset.StaticSpriteAsset;
import torrotia.com.darkmagic.io.graphics.renderinstruction.CommonGraphicalZLevels;
import torrotia.com.darkmagic.io.graphics.renderinstruction.InternalRenderInstruction;
import torrotia.com.darkmagic.io.graphics.renderinstruction.SimpleInstruction;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class Crate extends AbstractIdPointable
    implements SimpleInteractor {

  /**
   * Rewritten by the move action on each step so the sprite is drawn shifted back toward the
   * previous cell and slides into the new one.
   */
  private PixelPoint renderOffset = PixelPoint.of(0, 0);
  /**
   * The running slide, or null when the crate is at rest; everyTick drops it once it reports
   * FINISHED.
   */
  private CrateMoveAction crateMoveAction;
  /**
   * The destination under this crate; while set, the crate rather than the destination occupies
   * the cell's simple-interactor slot.
   */
  private CrateDestination captured;
  private final List<InternalRenderInstruction> instruction;
  private final boolean shouldPersistPositionInfo;

  public Crate(ObjectNode json, EventFactory eventFactory, String id) {
    super(json, id);
    // Without custom instructions the crate uses one crate sprite at column 0; column 1 is
    // switched in while it rests on a destination.
    instruction = json.has("renderInstructions") ?
        InternalRenderInstruction.listFromJson(json) :
        Collections.singletonList(new SimpleInstruction(
            StaticSpriteAsset.crate.config,
            CommonGraphicalZLevels.INTERACTOR_Z.z, PixelPoint.of(0, 0), 0, 0));
    // The key must be present, since json.get returns null for a missing field.
    shouldPersistPositionInfo = json.get("shouldPersistPositionInfo").asBoolean();

  }

  @Override
  public void everyTick(Board board) {
    if(crateMoveAction == null) {
      return;
    }
    if (crateMoveAction.doStep(board) == Action.Status.FINISHED) {
      crateMoveAction = null;
    }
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
    return false;
  }

  @Override
  public boolean isPushable(Board board, CardinalDirection direction) {
    Point2 origin = getPosition();
    Point2 destination = origin.add(direction.dir);
    // Pushable only if the next cell can be walked into from this direction, holds no simple
    // interactor other than a CrateDestination, and is not reserved as some agent's destination.
    return AbstractWalkingAgent.canWalkBetween(board, destination, direction) &&
        board.get(destination, Basket::getSimpleInteractor)
            .filter(i -> !(i instanceof CrateDestination))
            .isEmpty() &&
            !board.isReservedAgentDestination(destination);
  }

  @Override
  public Interactor.DamageResult receiveDamage(CardinalDirection direction, Board board, final int damage) {
    // Damage of any amount acts as a push in the hit direction, and the crate always survives.
    if (isPushable(board, direction)) {
      push(board, direction);
    }
    return Interactor.DamageResult.SURVIVE;
  }

  @Override
  public Quantity getLife() {
    return Quantity.none;
  }

  @Override
  public boolean shouldPersistPositionInfo() {
    return shouldPersistPositionInfo;
  }

  public void setCaptured(CrateDestination captured) {
    this.captured = captured;
  }

  public Optional<CrateDestination> getCaptured() {
    return Optional.ofNullable(captured);
  }

  /**
   * Moves the crate logically in start, then animates the offset over later ticks; killCleanup
   * removes the temporary destination visual if the move is replaced early.
   */
  private static class CrateMoveAction implements Action{

    private final Crate crate;
    private final Ticker ticker = new Ticker(7);
    /**
     * Splits a cell's pixel size into one share per tick the ticker runs, so the added shares
     * bring the offset from a full cell back to about zero.
     */
    private final int offsetConstant = GlobalConstants.SQUARE_PIXEL_SIZE / (ticker.getMaxTicks() + 1);
    private final CardinalDirection direction;
    private PixelPoint currentOffset;
    private Visual target;

    private CrateMoveAction(Crate crate, CardinalDirection direction) {
      this.crate = crate;
      this.direction = direction;
      // Starts one full cell opposite the push; pushing east with dir (1, 0) gives
      // (-SQUARE_PIXEL_SIZE, 0), so the sprite first appears where it was.
      currentOffset =
          PixelPoint.of(
              -direction.dir.getX() * GlobalConstants.SQUARE_PIXEL_SIZE,
              -direction.dir.getY() * GlobalConstants.SQUARE_PIXEL_SIZE);
    }

    void start(Board board) {
      Point2 origin = crate.getPosition();
      Point2 destination = origin.add(direction.dir);
      // The origin slot is emptied before any captured destination is put back into it.
      board.clear(origin, Basket::clearSimpleInteractor);
      if(crate.captured != null) {
        board.setSimpleInteractor(crate.captured, origin);
        ((SimpleInstruction) crate.getRenderInstructions().get(0)).setColumn(0);
        crate.captured.increment();
        crate.captured = null;
      }
      board.get(destination, Basket::getSimpleInteractor)
          .ifPresent(i -> {
            // isPushable allows only CrateDestination here, so any other interactor breaks this
            // rule.
            Require.isTrue(i instanceof CrateDestination);
            crate.captured = (CrateDestination) i;
            // The destination loses its slot to the crate, so a sprite using the destination's
            // column-2 image is placed as a visual to keep it drawn.
            target = new SimpleCustomVisual(
                new SimpleInstruction(
                    StaticSpriteAsset.crate.config,
                    CommonGraphicalZLevels.MIDDLE_Z.z,
                    PixelPoint.zero(), 2, 0));
            board.setVisual(target, destination);
          });
      board.setSimpleInteractor(crate, destination);
      // Entering the new cell notifies its terrain; the cell must have terrain or orElseThrow
      // fails.
      board.getTerrain(crate.getPosition()).orElseThrow().enteredBy(crate, board);
      crate.renderOffset = currentOffset;
      // The decrement comes after the origin's increment, so moving between two destinations when
      // the count is 0 removes the portal and then places it again.
      if(crate.captured != null) {
        crate.captured.decrement();
      }
    }

    @Override
    public Action.Status doStep(Board board) {
      // Adds one share of the direction each tick, moving the offset toward zero.
      currentOffset = currentOffset.add(PixelPoint.of(direction.dir.multiply(offsetConstant)));
      crate.renderOffset = currentOffset;
      return ticker.next(() -> {
        if(target != null) {
          board.clear(crate.getPosition(), Basket::clearVisual);
        ((SimpleInstruction) crate.getRenderInstructions().get(0)).setColumn(1);
        }
      }) ? Status.FINISHED : Status.ONGOING;
    }

    @Override
    public void killCleanup(Board board) {
      // Only a move that captured a destination placed a visual to remove.
      if(target != null) {
        board.clear(crate.getPosition(), Basket::clearVisual);
      }
    }
  }


  @Override
  public void push(Board board, CardinalDirection direction) {
    // A new push cleans up and replaces any move still running and restarts the slide from a full
    // cell away.
    if(crateMoveAction != null) {
      crateMoveAction.killCleanup(board);
    }
    crateMoveAction = new CrateMoveAction(this, direction);
    crateMoveAction.start(board);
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
