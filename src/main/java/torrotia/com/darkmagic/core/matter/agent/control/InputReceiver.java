/*
 * Acts as a brain that turns key presses and releases into actions for a single agent. start
 * routes a press to an open dialog, to the move handler or to the action handler, and end records
 * a release. nextDecision, which the agent calls when it needs a new action, first drains queued
 * moves, then any buffered action code, then repeats the move key still held. setAgent must be
 * called before input arrives, because every handler reads the agent.
 */
package torrotia.com.darkmagic.core.matter.agent.control;

import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.dialog.DialogController;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.matter.agent.action.Action;
import torrotia.com.darkmagic.core.matter.agent.action.ActionType;
import torrotia.com.darkmagic.core.matter.agent.action.MoveAction;
import torrotia.com.darkmagic.core.matter.agent.action.TurnAction;
import torrotia.com.darkmagic.core.matter.agent.action.ai.Brain;
import torrotia.com.darkmagic.io.input.Input;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

public class InputReceiver implements Brain {

  private final DialogController dialogController;
  private ControllableAgent agent;
  /**
   * Moves pressed while the agent is busy, kept in press order. activeMoves holds the moves whose
   * keys have not yet been released.
   */
  private final Deque<ActionType.Move> nextMoveQueue = new ArrayDeque<>();
  private Input.InputCode currentInput;
  /**
   * Holds at most one buffered action code, and a newer press replaces it.
   */
  private Input.InputCode nextActionCode;
  private final Set<ActionType.Move> activeMoves = new HashSet<>();

  public InputReceiver(final DialogController dialogController) {
    this.dialogController = dialogController;
  }

  public void start(final Input.InputCode code) {
    currentInput = code;
    if (dialogController.hasDialog()) {
      dialogController.handleInput(code);
    } else if (isMove(code)) {
      handleMove(fromInput(code));
    } else if (isAction(code)) {
      handleOther(code);
    }
  }

  private void handleMove(final ActionType.Move move) {
    final var curdir = agent.getCurrentDirection();
    final boolean shouldTurn;
    // An idle agent starts the move immediately and drops any earlier queued input.
    if (agent.getCurrentAction() == null) {
      clearQueues();

      var next = nextMove(agent, move);
      shouldTurn = !move.direction.equals(curdir);
      // Facing another way: turn now and queue the move itself
      if (shouldTurn) {
        if (nextMoveQueue.size() >= 3) {
          nextMoveQueue.removeLast();
        }
        nextMoveQueue.add(move);
        activeMoves.add(move);
        // The turn runs now. The real step waits in the queue and is taken on the next decision
        // only if its key is still held (see nextDecision).
        next = ((MoveAction) next).toTurnAction();
      }
      agent.setCurrentAction(next);
    } else if (!(agent.getCurrentAction() instanceof MoveAction)) {
      clearQueues();
      nextMoveQueue.add(move);
      activeMoves.add(move);
    } else {
      // During a move, pressing the facing direction or an already queued move adds nothing,
      // because holding a key already repeats through currentInput.
      if (move.direction.equals(curdir) || nextMoveQueue.contains(move)) {
        return;
      }
      nextMoveQueue.add(move);
      activeMoves.add(move);
    }
  }

  private void handleOther(final Input.InputCode code) {
    if (agent.getCurrentAction() == null) {
      nextAction(agent, code).ifPresent(agent::setCurrentAction);
    } else {
      nextActionCode = code;
    }
  }

  public void clearQueues() {
    nextMoveQueue.clear();
    activeMoves.clear();
    nextActionCode = null;
  }

  public void end(Board board, Input.InputCode code) {
    // currentInput is cleared only when the released key is the last one pressed, so releasing an
    // older key keeps the newer held key repeating.
    if (code == currentInput) {
      currentInput = null;
    }
    if (isMove(code)) {
      var move = fromInput(code);
      // Releasing a key while its turn is still running cancels the queued step, so a short tap
      // only turns the agent.
      if (agent.getCurrentAction() instanceof TurnAction) {
        nextMoveQueue.remove(move);
      }
      activeMoves.remove(move);
    }
  }

  @Override
  public Optional<Action> nextDecision(Board board, final Action.Status previousActionStatus) {
    if (nextMoveQueue.isEmpty()) {
      if (nextActionCode == null) {
        if (isMove(currentInput)) {
          return Optional.of(nextMove(agent, fromInput(currentInput)));
        } else {
          return Optional.empty();
        }
      } else {
        final var next = nextAction(agent, nextActionCode);
        nextActionCode = null;
        return next;
      }
    }
    ActionType.Move move = Objects.requireNonNull(nextMoveQueue.pollFirst());
    var next = nextMove(agent, move);
    // A queued move whose key is already released only turns the agent
    if (next instanceof MoveAction && !activeMoves.contains(move) && nextMoveQueue.isEmpty()) {
      next = ((MoveAction) next).toTurnAction();
    }
    activeMoves.remove(move);
    return Optional.of(next);
  }

  public static boolean isMove(Input.InputCode c) {
    return c == Input.InputCode.RIGHT || c == Input.InputCode.DOWN || c == Input.InputCode.LEFT
        || c == Input.InputCode.UP;
  }

  public static boolean isAction(Input.InputCode c) {
    return c == Input.InputCode.A1 || c == Input.InputCode.A2 || c == Input.InputCode.A3
        || c == Input.InputCode.Y1 || c == Input.InputCode.Y2;
  }

  public ControllableAgent getAgent() {
    return agent;
  }

  public void setAgent(final ControllableAgent agent) {
    this.agent = agent;
  }

  /**
   * Attacks aim in the agent's current direction. Codes other than A1–A3, Y1 and Y2 throw, so
   * callers pass only codes that passed isAction.
   */
  private Optional<Action> nextAction(final ControllableAgent receiver, final Input.InputCode code) {
    switch (code) {
      case A1:
        return receiver.createAttackAction(ActionType.Attack.A1, receiver.getCurrentDirection());
      case A2:
        return receiver.createAttackAction(ActionType.Attack.A2, receiver.getCurrentDirection());
      case A3:
        return receiver.createAttackAction(ActionType.Attack.A3, receiver.getCurrentDirection());
      case Y1:
        return receiver.createYmseAction(ActionType.Ymse.Y1);
      case Y2:
        return receiver.createYmseAction(ActionType.Ymse.Y2);
      default:
        throw new IllegalStateException();
    }
  }

  /**
   * This mapping is reached only for codes that passed isMove, and any other code throws
   * IllegalStateException.
   */
  private ActionType.Move fromInput(Input.InputCode code) {
    switch (code) {
      case RIGHT:
        return ActionType.Move.RIGHT;
      case DOWN:
        return ActionType.Move.DOWN;
      case LEFT:
        return ActionType.Move.LEFT;
      case UP:
        return ActionType.Move.UP;
      default:
        throw new IllegalStateException();
    }
  }

  private Action nextMove(final ControllableAgent receiver, final ActionType.Move move) {
    return receiver.createMoveAction(move.direction);
  }

}
