/*
 * Plans a ranged attack by collecting the squares on a straight line from the target, within
 * range, where the agent could stand and have a clear shot. It then searches a path to the nearest
 * of those squares and queues the moves, the end action aimed at the target, and a wait. An agent
 * already on such a square gets no moves. Actions are built when next polls them, so
 * planningAndFeasibility must run first.
 */
package torrotia.com.darkmagic.core.matter.agent.action.plan;

import torrotia.com.avivutil.Require;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.agent.Team;
import torrotia.com.darkmagic.core.matter.agent.action.Action;
import torrotia.com.darkmagic.core.matter.agent.action.MoveAction;
import torrotia.com.darkmagic.core.matter.agent.action.WaitAction;
import torrotia.com.darkmagic.core.matter.agent.action.ai.Heuristics;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

public class RangedAttackPlan implements Plan{
	
	private final int range;
	private final Agent agent;
	private final Agent target;
	private final Function<CardinalDirection, MoveAction> moveActionFunction;
	private final Function<CardinalDirection, Action> endActionFunction;
	
	private final Queue<Supplier<Action>> actionQueue = new LinkedList<>();
	
	/**
	 * The wait supplier reads this field when it runs, so a change made through
	 * withWaitTimeAfterFinish after planning still applies to the queued wait.
	 */
	private int waitTimeAfterFinish = 24;
	
	public RangedAttackPlan(Agent agent, Agent target,
	                        Function<CardinalDirection, MoveAction> moveActionFunction,
	                        Function<CardinalDirection, Action> endActionFunction, int range) {
		this.agent = agent;
		this.target = target;
		this.moveActionFunction = moveActionFunction;
		this.endActionFunction = endActionFunction;
		this.range = range;
	}
	
	public RangedAttackPlan withWaitTimeAfterFinish(int ticks) {
		waitTimeAfterFinish = ticks;
		return this;
	}
	
	@Override
	public boolean planningAndFeasibility(Board board) {
		if (!target.isInBoard()) {
			return false;
		}
		List<Point2> path = getPath(agent,target,board,range).orElse(null);
		if (path == null) {
			return false;
		}
		// Unlike the melee plan, every step is queued, including the last one onto the shooting
		// square.
		for (int i = 1; i < path.size(); i++) {
			Point2 direction = Point2.direction(path.get(i - 1), path.get(i));
			CardinalDirection cd = CardinalDirection.fromPoint(direction).orElseThrow(IllegalStateException::new);
			actionQueue.add(() -> moveActionFunction.apply(cd));
		}
		// The aim is taken from the path's end point to the target, or from the agent's own square
		// when no move was needed.
		Point2 direction = path.isEmpty()
				? Point2.direction(agent.getPosition(), target.getPosition())
				: Point2.direction(path.get(path.size() - 1), target.getPosition());
		CardinalDirection cd = CardinalDirection.fromPoint(direction).orElseThrow(IllegalStateException::new);
		
		actionQueue.add(() -> this.endActionFunction.apply(cd));
		actionQueue.add(() -> new WaitAction(waitTimeAfterFinish));
		return true;
	}
	
	@Override
	public Optional<Action> next(Board board) {
		return Optional.ofNullable(actionQueue.poll()).map(Supplier::get);
	}
	
	private Optional<List<Point2>> getPath(Agent agent, Agent target, Board board, int range) {
		Set<Point2> destinations = getShootingSquares(agent,target,board,range);
		// The agent's own square can qualify because isFreeSquare ignores the agent itself. An
		// empty list then means shoot without moving, while an empty Optional means no square
		// qualifies and the plan is infeasible.
		if (destinations.contains(agent.getPosition())) {
			return Optional.of(Collections.emptyList());
		}
		if (destinations.isEmpty()) {
			return Optional.empty();
		}
		return getPath(agent,agent.getPosition(),destinations,board);
	}
	
	private Set<Point2> getShootingSquares(Agent agent, Agent target, Board board, int range) {
		return Arrays.stream(CardinalDirection.values())
				.flatMap(dir -> getShootingSquares(agent,target,board,dir,range))
				.filter(p -> isFreeTrajectory(board,agent,target.getPosition(),p))
				.collect(Collectors.toSet());
	}
	
	private Stream<Point2> getShootingSquares(Agent agent, Agent target, Board board, CardinalDirection direction, int range) {
		// Steps 1 to range away from the target along one direction: with range 2 and direction
		// vector d this yields target+d and target+2d, each kept only if it is free to stand on.
		return IntStream.range(1, range+1)
				.mapToObj(i -> target.getPosition().add(direction.dir.multiply(i)))
				.filter(p -> isFreeSquare(board,p,agent));
	}
	
	private boolean isFreeTrajectory(Board board, Agent agent, Point2 p1, Point2 p2) {
		// The height limit is the logical z-level of the terrain under p1, which the caller passes
		// as the target's square.
		return getTrajectory(p1,p2).allMatch(p -> isFreeTrajectorySquare(board,p,agent.getTeam(),
				board.getTerrain(p1).orElseThrow().getLogicalZLevel()));
	}
	
	private Stream<Point2> getTrajectory(Point2 p1, Point2 p2) {
		Require.isTrue(p1.getX() == p2.getX() || p1.getY() == p2.getY());
		Point2 pointer = p1;
		Point2 direction = Point2.direction(p1,p2);
		Stream.Builder<Point2> stream = Stream.builder();
		// With d = Point2.direction(p1,p2) this emits only the squares strictly between the two
		// ends. For p2 = p1+3d it yields p1+d and p1+2d. For adjacent points it yields nothing, so
		// allMatch is true.
		while (!(pointer.equals(p2.subtract(direction)))) {
			pointer = pointer.add(direction);
			stream.add(pointer);
		}
		return stream.build();
	}
	
	/**
	 * A square blocks the shot if it is off the board, if its terrain is higher than the limit, or
	 * if it holds an agent of the shooter's team; agents of other teams do not block.
	 */
	private boolean isFreeTrajectorySquare(Board board, Point2 pos, Team team, int originalZLevel) {
		return board.getBoardData().get(pos)
				.filter(basket -> basket.getTerrain().getLogicalZLevel() <= originalZLevel)
				.filter(basket -> basket.getAgent().filter(a -> a.getTeam() == team).isEmpty())
				.isPresent();
	}
	
	/**
	 * A standing square needs occupiable terrain, no interactor that forbids occupation, and no
	 * agent other than the shooter.
	 */
	private boolean isFreeSquare(Board board, Point2 pos, Agent agent) {
		return board.getBoardData().get(pos)
				.filter(basket -> basket.getTerrain().canBeOccupiedByAgent())
				.filter(basket -> basket.getSimpleInteractor().filter(t -> !t.isOccupyAbleByAgent()).isEmpty())
				.filter(basket -> basket.getAgent().filter(a -> a != agent).isEmpty())
				.isPresent();
		
	}
	
	private Optional<List<Point2>> getPath(Agent agent, Point2 origin, Set<Point2> destinations, Board board) {
		// Distance to the nearest shooting square: from (0,0) with destinations (3,1) and (0,2) it
		// is min(4,2) = 2. orElseThrow cannot fire here because an empty set was already rejected.
		Function<Point2,Integer> heuristic = p -> destinations.stream()
				.map(d -> Point2.manhattanDistance(p,d))
				.min(Integer::compareTo)
				.orElseThrow();
		Predicate<Point2> goalReached = destinations::contains;
		return Heuristics.getPartialBuilder(board)
				.withOrigin(origin)
				.withIsPassable((dest, dir) -> agent.canMoveTo(board, dest, dir))
				.withFunctions(heuristic, goalReached)
				.get();
	}
}
