/*
 * Wraps a plan factory and builds a fresh inner plan on each planning call. next delegates to that
 * plan; on a ticker signal it discards the action just taken, unless it is a wait, rebuilds from
 * the factory and returns the new plan's first action. planningAndFeasibility must run before
 * next, because currentPlan starts null.
 */
package torrotia.com.darkmagic.core.matter.agent.action.plan;

import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.matter.agent.action.Action;
import torrotia.com.darkmagic.core.matter.agent.action.WaitAction;
import torrotia.com.darkmagic.core.util.Ticker;

import java.util.Optional;
import java.util.function.Supplier;

/**
 * Replans every nth time plan.next is called. 
 */
public class Replan implements Plan {
	private final Ticker replanTicker = new Ticker(3);
	private final Supplier<Plan> planFactory;
	private Plan currentPlan;
	//TODO: Set sight distance, and only replan when sight radius changes. (Simple for plans)
	
	public Replan(Supplier<Plan> planFactory) {
		this.planFactory = planFactory;
	}
	
	@Override
	public boolean planningAndFeasibility(Board board) {
		currentPlan = planFactory.get();
		return currentPlan.planningAndFeasibility(board);
	}
	
	@Override
	public Optional<Action> next(Board board) {
		Optional<Action> next = currentPlan.next(board);
		boolean replan = replanTicker.next(() -> {});
		// A WaitAction is returned unchanged even on a replan tick, and an empty result ends the
		// plan without replanning.
		if (replan && next.filter(n -> !(n instanceof WaitAction)).isPresent()) {
			return replan(board);
		}
		
		return next;
	}
	
	private Optional<Action> replan(Board board) {
		//Replan without resetting.
		System.out.println("Replanning!");
		boolean feasible = planningAndFeasibility(board);
		if (!feasible) {
			// An infeasible rebuild ends the whole Replan, since empty means finished.
			return Optional.empty();
		}
		return currentPlan.next(board);
	}
}
