/*
 * Moves an agent to a fixed destination: planning finds a path using the Manhattan line-of-fire
 * heuristic over squares the board reports passable for the agent, and queues one move per step.
 * next then hands those moves out in order until the queue is empty.
 */
package torrotia.com.darkmagic.core.matter.agent.action.plan;

import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.agent.action.Action;
import torrotia.com.darkmagic.core.matter.agent.action.ai.Heuristics;

import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Queue;
import java.util.function.Function;
import java.util.function.Supplier;

public class MovePlan implements Plan {
	private final Agent agent;
	private final Point2 destination;
	private final Function<CardinalDirection, Action> moveActionFunction;
	
	private final Queue<Supplier<Action>> actionQueue = new LinkedList<>();
	
	public MovePlan(Agent agent, Point2 destination,
	                Function<CardinalDirection, Action> moveActionFunction) {
		this.agent = agent;
		this.destination = destination;
		this.moveActionFunction = moveActionFunction;
	}
	
	@Override
	public boolean planningAndFeasibility(Board board) {
		List<Point2> path = findPath(agent,board,agent.getPosition(),destination).orElse(null);
		// A one-point path means the agent already stands on the destination, so, like having no
		// path at all, it counts as infeasible.
		if (path == null || path.size() <= 1) {
			return false;
		}
		// Starts at 1 so each point is paired with its predecessor; path [A,B,C] queues two moves,
		// A to B and then B to C.
		for (int i = 1; i < path.size(); i++) {
			Point2 direction = Point2.direction(path.get(i - 1), path.get(i));
			CardinalDirection cd = CardinalDirection.fromPoint(direction).orElseThrow(IllegalStateException::new);
			actionQueue.add(() -> moveActionFunction.apply(cd));
		}
		return true;
	}
	
	private Optional<List<Point2>> findPath(Agent agent, Board board, Point2 p1, Point2 p2) {
		return Heuristics.getPartialBuilder(board).withOrigin(p1)
			.withFunctions(p -> Heuristics.manhattanLineOfFireHeuristic(p, p2), p -> p.equals(p2))
			.withIsPassable((dest,dir) -> board.isPassable(agent,dest,dir)).get();
	}
	
	private Optional<Action> popNextAction() {
		return Optional.ofNullable(actionQueue.poll()).map(Supplier::get);
	}
	
	@Override
	public Optional<Action> next(Board board) {
		return popNextAction();
	}
}
