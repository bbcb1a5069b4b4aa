/*
 * Runs an agent's actions tick by tick, asks its brain for the next action and handles damage,
 * death and position tracking. When no action is running, everyTick asks the brain for one and
 * steps it, and when a step reports done it asks again, passing on that step's status. The brain
 * comes from the JSON "brain" node, or from the supplied default factory when that node yields
 * nothing. Subclasses only build the concrete move, attack and Ymse actions.
 */
package torrotia.com.darkmagic.core.matter.agent.control;

import torrotia.com.avivutil.Require;
import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.matter.Quantity;
import torrotia.com.darkmagic.core.matter.agent.AbstractAgent;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.agent.action.Action;
import torrotia.com.darkmagic.core.matter.agent.action.ActionType;
import torrotia.com.darkmagic.core.matter.agent.action.MoveAction;
import torrotia.com.darkmagic.core.matter.agent.action.WaitAction;
import torrotia.com.darkmagic.core.matter.agent.action.ai.Brain;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.core.util.DebugLog;
import torrotia.com.darkmagic.io.graphics.renderinstruction.AnimationSequence;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Optional;
import java.util.function.Function;

public abstract class AbstractControllableAgent extends AbstractAgent implements ControllableAgent {

  private static final DebugLog log = DebugLog.create(AbstractControllableAgent.class);

  private Action currentAction;
  private Brain brain;
  private Point2 lastKnownPosition;
  private Point2 initialPosition;
  private Point2 limboPosition;

  protected AbstractControllableAgent(ObjectNode json, EventFactory eventFactory, String id,
      Quantity life,
      Function<ControllableAgent, Brain> defaultBrain) {
    super(json, eventFactory, id, life);
    // The default factory receives this agent while it is still being constructed, so fields set
    // by subclass constructors are not yet assigned when the factory runs.
    this.brain = Brain.fromJson(json.get("brain"), this).orElseGet(() -> defaultBrain.apply(this));
  }

  @Override
  public void everyTick(Board board) {
    super.everyTick(board);

    // When idle, the main render instruction is cast to AnimationSequence and advanced, so any
    // other render instruction type here throws ClassCastException. The brain is then asked as if
    // a previous action had just finished.
    if (currentAction == null) {
      ((AnimationSequence) getMainRenderInstruction()).increment();
      currentAction = brain.nextDecision(board, Action.Status.FINISHED).orElse(null);
    }

    if (currentAction == null) {
      return;
    }

    // Each tick advances the current action by exactly one step.
    final var status = currentAction.doStep(board);

    // The brain is consulted again only once a step reports done, and it receives that step's
    // status so it can react to how the action ended.
    if (status.isDone()) {
      currentAction = brain.nextDecision(board, status).orElse(null);
    }
    // Both an idle agent and a waiting one show the standing animation.
    if (currentAction == null || currentAction instanceof WaitAction) {
      setStandingAnimation();
    }
  }

  @Override
  public Interactor.DamageResult receiveDamage(CardinalDirection incomingDamageDir, Board board,
      int damage) {
    life.decrease(damage);
    // Life is decreased by any amount, but the damage indicator starts only for positive damage.
    if (damage > 0) {
      damageIndicator.start();
    }
    if (life.isBelowZero()) {
      // The running action gets its kill cleanup before the agent is cleared from the board, and
      // the caller receives DEATH.
      if (getCurrentAction() != null) {
        getCurrentAction().killCleanup(board);
      }
      board.clearAgent(this);
      log.debug("%s DIED FROM DAMAGE: %d", getId(), damage);
      if (shouldPersistDestroyed()) {
        persistDestroyed();
      }
      return Interactor.DamageResult.DEATH;
    } else {
      log.debug("%s SUSTAINED DAMAGE: %d", getId(), damage);

      return Interactor.DamageResult.SURVIVE;
    }
  }

  @Override
  public Point2 getLastKnownPosition() {
    return lastKnownPosition;
  }

  @Override
  public Point2 getInitialPosition() {
    return initialPosition;
  }

  @Override
  public void setPosition(Point2 point) {
    // Records the initial position only on the first placement from no position onto a real point,
    // and never overwrites it after that.
    if (initialPosition == null && getPosition() == null && point != null) {
      initialPosition = point;
    }
    super.setPosition(point);
    // Setting a null position leaves lastKnownPosition unchanged, so it still holds the last point
    // the agent occupied.
    if (point != null) {
      lastKnownPosition = point;
    }
  }

  @Override
  public Action getCurrentAction() {
    return currentAction;
  }

  @Override
  public void setCurrentAction(Action action) {
    currentAction = Require.notNull(action);
  }

  @Override
  public boolean underPlayerControl() {
    // The agent counts as player-controlled exactly when its brain is an InputReceiver.
    return brain instanceof InputReceiver;
  }

  @Override
  public Point2 getLimboPosition() {
    return limboPosition;
  }

  @Override
  public void setLimboPosition(Point2 limbo) {
    this.limboPosition = limbo;
  }

  @Override
  public void setBrain(Brain brain) {
    this.brain = brain;
  }

  @Override
  public boolean interact(Board board, Agent agent) {
    // Other agents interacting with this one always get false.
    return false;
  }

  @Override
  public abstract MoveAction createMoveAction(CardinalDirection direction);

  @Override
  public abstract Optional<Action> createAttackAction(ActionType.Attack action,
      CardinalDirection direction);

  @Override
  public abstract Optional<Action> createYmseAction(ActionType.Ymse action);

  @Override
  public ObjectNode toJson() {
    ObjectNode node = Globals.objectMapper.createObjectNode();
    // Only the class name and id are written, so the brain, current action and positions are not
    // serialized.
    node.put("class", getClass().getName());
    node.put("id", getId());
    return node;
  }

}
