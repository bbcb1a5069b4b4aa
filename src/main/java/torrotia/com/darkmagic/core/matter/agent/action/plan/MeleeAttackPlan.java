/*
 * Plans a walk up to a target agent followed by a strike. planningAndFeasibility searches a path
 * to the target's square, queues a move for every step except the last, then queues the end action
 * facing the target and a 24-tick wait. next drains that queue one action per call, so planning
 * must come first; before it, next is already empty.
 */
package torrotia.com.darkmagic.core.matter.agent.action.plan;

import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.agent.action.Action;
import torrotia.com.darkmagic.core.matter.agent.action.WaitAction;
import torrotia.com.darkmagic.core.matter.agent.action.ai.Heuristics;

import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Queue;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.Supplier;

public class MeleeAttackPlan implements Plan {
	
	private final Agent agent;
	private final Agent target;
	private final BiFunction<Point2, Point2, Integer> heuristic;
	private final Function<CardinalDirection, Action> moveActionFunction;
	private final Function<CardinalDirection,Action> endActionFunction;
	
	/**
	 * Suppliers rather than actions, so each action is only built at the moment next polls it.
	 */
	private final Queue<Supplier<Action>> actionQueue = new LinkedList<>();
	
	public MeleeAttackPlan(Agent agent, Agent target,
	                       BiFunction<Point2, Point2, Integer> heuristic,
	                       Function<CardinalDirection, Action> moveActionFunction,
	                       Function<CardinalDirection, Action> endActionFunction) {
		this.agent = agent;
		this.target = target;
		this.heuristic = heuristic;
		this.moveActionFunction = moveActionFunction;
		this.endActionFunction = endActionFunction;
	}
	
	@Override
	public boolean planningAndFeasibility(Board board) {
		if (!target.isInBoard()) {
			return false;
		}
		List<Point2> path = findPathMelee(agent,board,agent.getPosition(),target.getPosition()).orElse(null);
		if (path == null) {
			return false;
		}
		// Index 0 is the start square and the last point is the target's own square, which is
		// struck rather than entered; for path [A,B,C,T] this queues the moves A to B and B to C.
		for (int i = 1; i < path.size() - 1; i++) {
			Point2 direction = Point2.direction(path.get(i - 1), path.get(i));
			CardinalDirection cd = CardinalDirection.fromPoint(direction).orElseThrow(IllegalStateException::new);
			actionQueue.add(() -> moveActionFunction.apply(cd));
		}
		// With a path of zero or one points there is no step to reuse, so the direction runs
		// straight from agent to target; otherwise it is the final step, C to T above. A
		// non-cardinal result throws IllegalStateException.
		Point2 direction = path.size() <= 1 ? Point2.direction(agent.getPosition(),target.getPosition()) :
				Point2.direction(path.get(path.size() - 2), path.get(path.size() - 1));
		CardinalDirection cd = CardinalDirection.fromPoint(direction).orElseThrow(IllegalStateException::new);
		actionQueue.add(() -> this.endActionFunction.apply(cd));
		
		actionQueue.add(() -> new WaitAction(24));
		return true;
	}
	
	private Optional<List<Point2>> findPathMelee(Agent agent, Board board, Point2 p1, Point2 p2) {
		return Heuristics.getPartialBuilder(board).withOrigin(p1)
			.withFunctions(p -> heuristic.apply(p, p2), p -> p.equals(p2))
			.withIsPassable(isPassableMeleeAttack(agent,board, p2)).get();
	}
	
	/**
	 * Only the goal square is tested with the agent's own canMoveTo; every other square uses the
	 * board's passability for the agent.
	 */
	private static BiPredicate<Point2, CardinalDirection> isPassableMeleeAttack(Agent agent, Board board,
	                                                                             Point2 goal) {
		return (dest, dir) -> {
			if (dest.equals(goal)) {
				return agent.canMoveTo(board, dest, dir);
			} else {
				return board.isPassable(agent, dest, dir);
			}
		};
	}
	
	@Override
	public Optional<Action> next(Board board) {
		return Optional.ofNullable(actionQueue.poll()).map(Supplier::get);
	}
	
}
