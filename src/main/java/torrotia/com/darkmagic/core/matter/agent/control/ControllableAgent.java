/*
 * Declares the contract for agents that hold a current action and a replaceable brain, build move,
 * attack and Ymse actions on request, and track their initial, last known and limbo positions.
 */
package torrotia.com.darkmagic.core.matter.agent.control;

import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.agent.action.Action;
import torrotia.com.darkmagic.core.matter.agent.action.ActionType;
import torrotia.com.darkmagic.core.matter.agent.action.MoveAction;
import torrotia.com.darkmagic.core.matter.agent.action.ai.Brain;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;

public interface ControllableAgent extends Agent {

  /**
   * Returns null when the agent has no running action.
   */
  Action getCurrentAction();

  void setCurrentAction(Action action);

  /**
   * A move action is always produced, while attack and Ymse actions are optional because an agent
   * may have none for that type.
   */
  MoveAction createMoveAction(CardinalDirection direction);

  Optional<Action> createAttackAction(ActionType.Attack action, CardinalDirection direction);

  Optional<Action> createYmseAction(ActionType.Ymse action);

  Point2 getLastKnownPosition();

  Point2 getInitialPosition();

  void setLimboPosition(Point2 limbo);

  Point2 getLimboPosition();

  void setBrain(Brain brain);

  ObjectNode toJson();

}
