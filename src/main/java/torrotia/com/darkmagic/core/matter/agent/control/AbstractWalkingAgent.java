/*
 * Defines ground movement for agents that never fly. A step into a destination is allowed only
 * when the destination cell exists, its interactor does not block, and the terrain edges between
 * the origin and destination cells are open and at the same height. The origin cell is worked out
 * from the destination and the direction.
 */
package torrotia.com.darkmagic.core.matter.agent.control;

import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.matter.Quantity;
import torrotia.com.darkmagic.core.matter.agent.action.ai.Brain;
import torrotia.com.darkmagic.core.matter.terrain.Terrain;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;
import java.util.function.Function;

public abstract class AbstractWalkingAgent extends AbstractControllableAgent {

  protected AbstractWalkingAgent(ObjectNode json, EventFactory eventFactory, String id,
      Quantity life, Function<ControllableAgent, Brain> defaultBrain) {
    super(json, eventFactory, id, life, defaultBrain);
  }

  @Override
  public boolean isFlying() {
    return false;
  }

  @Override
  public boolean canMoveTo(Board board, Point2 dest, CardinalDirection direction) {
    return canWalkBetween(board, dest, direction);
  }

  /**
   * The check is static and depends only on the board, the destination and the direction, not on
   * the agent.
   */
  public static boolean canWalkBetween(Board board, Point2 dest, CardinalDirection direction) {
    Optional<Basket> destBasket = board.getBoardData().get(dest);
    if (destBasket.isEmpty()) {
      return false;
    }

    // An interactor blocks when it can be neither occupied nor pushed in this direction. A cell
    // with no interactor does not block.
    boolean hasStaticBlocker = destBasket.get().getSimpleInteractor()
        .map(i -> !i.isOccupyAbleByAgent() && !i.isPushable(board, direction)).orElse(false);
    if (hasStaticBlocker) {
      return false;
    }

    // The origin is the destination minus the direction vector. orElseThrow fails with
    // NoSuchElementException if that cell has no terrain.
    Terrain originTerrain = board.getTerrain(dest.subtract(direction.dir)).orElseThrow();
    Terrain destTerrain = destBasket.get().getTerrain();

    return canWalkBetweenTerrain(originTerrain, destTerrain, direction);
  }

  private static boolean canWalkBetweenTerrain(Terrain origin, Terrain dest, CardinalDirection dir) {
    CardinalDirection reverse = dir.getReverse();
    // For a step in direction d, the origin's d edge and the destination's reverse edge must both
    // be open and have equal z levels. For example, walking RIGHT compares the origin's right edge
    // with the destination's left edge.
    return dest.canBeOccupiedByAgent()
        && origin.isOpenEdge(dir) && dest.isOpenEdge(reverse)
        && origin.getEdgeZLevel(dir) == dest.getEdgeZLevel(reverse);
  }

}
