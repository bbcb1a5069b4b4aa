/*
 * Hands out actions from a caller-supplied queue and always reports itself feasible. next polls
 * that same queue object, so the plan ends once the queue is empty.
 */
package torrotia.com.darkmagic.core.matter.agent.action.plan;

import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.matter.agent.action.Action;

import java.util.Optional;
import java.util.Queue;
import java.util.function.Supplier;

public class PreplannedPlan implements Plan {

	private final Queue<Supplier<Action>> actionQueue;

	public PreplannedPlan(Queue<Supplier<Action>> actionQueue) {
		this.actionQueue = actionQueue;
	}

	@Override
	public boolean planningAndFeasibility(Board board) {
		return true;
	}

	@Override
	public Optional<Action> next(Board board) {
		return Optional.ofNullable(actionQueue.poll()).map(Supplier::get);
	}

}
