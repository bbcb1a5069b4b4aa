/*
 * Finds a shortest path on the 4-neighbour grid with A*, building an AStar from the Builder's
 * settings and searching once per Builder.get() call. search() keeps a priority queue ordered by
 * cost plus heuristic, a map of best known costs, a map of predecessors and a closed set, and
 * path() walks the predecessors back from the goal. The caller's heuristic, goal test and
 * passability test drive every choice. A limit of zero expanded nodes returns empty even when the
 * origin is the goal, since the loop never runs.
 */
package torrotia.com.darkmagic.core.util;

import torrotia.com.avivutil.Require;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.PriorityQueue;
import java.util.Set;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * A* search over the 4-neighbour grid, each step costing 1. The path found starts with the origin
 * and ends on a goal node. Empty means no goal was reached within the limits: at most
 * maxExploredNodes nodes are expanded, and nodes whose heuristic exceeds maxHeuristic are left
 * out.
 */
public class AStar {

    private final int maxHeuristic;
    private final int maxExploredNodes;
    private final Point2 origin;
    private final Function<Point2, Integer> heuristic;
    private final Predicate<Point2> goal;
    private final BiPredicate<Point2, CardinalDirection> isPassable;

    private AStar(Builder builder) {
        this.maxHeuristic = builder.maxHeuristic;
        this.maxExploredNodes = builder.maxExploredNodes;
        this.origin = Require.notNull(builder.origin, "origin");
        this.heuristic = Require.notNull(builder.heuristic, "heuristic");
        this.goal = Require.notNull(builder.goal, "goal");
        this.isPassable = Require.notNull(builder.isPassable, "isPassable");
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * cost is the number of steps from the origin; estimate is cost plus heuristic and is the
     * queue's only ordering key.
     */
    private record Node(Point2 point, int cost, int estimate) {
    }

    private Optional<List<Point2>> search() {
        PriorityQueue<Node> open = new PriorityQueue<>(Comparator.comparingInt(Node::estimate));
        Map<Point2, Point2> cameFrom = new HashMap<>();
        Map<Point2, Integer> costs = new HashMap<>();
        Set<Point2> closed = new HashSet<>();
        open.add(new Node(origin, 0, heuristic.apply(origin)));
        costs.put(origin, 0);
        int explored = 0;
        while (!open.isEmpty() && explored < maxExploredNodes) {
            Node current = open.poll();
            // A point can sit in the queue more than once when a cheaper route to it is found
            // later; this check drops the stale copies, so each point is expanded at most once.
            if (!closed.add(current.point)) {
                continue;
            }
            // The goal is tested when a node leaves the queue, not when it is added, so the first
            // goal polled has the lowest estimate; an origin that is itself a goal gives a
            // one-point path.
            if (goal.test(current.point)) {
                return Optional.of(path(cameFrom, current.point));
            }
            // Only expanded non-goal nodes count toward maxExploredNodes.
            explored++;
            for (CardinalDirection direction : CardinalDirection.values()) {
                Point2 next = current.point.add(direction.dir);
                int cost = current.cost + 1;
                // Unseen points compare against Integer.MAX_VALUE, and a point already reached as
                // cheaply is skipped; since the origin is stored at cost 0 it never gets a
                // predecessor, which is what ends the walk in path().
                if (closed.contains(next) || cost >= costs.getOrDefault(next, Integer.MAX_VALUE)) {
                    continue;
                }
                int h = heuristic.apply(next);
                // A rejected point is not put in costs, so it is tested again when reached from
                // another neighbour, and isPassable gets the direction of travel each time.
                // Example: a point two steps out with heuristic 3 gets estimate 5, and is dropped
                // if maxHeuristic is 2.
                if (h > maxHeuristic || !isPassable.test(next, direction)) {
                    continue;
                }
                costs.put(next, cost);
                cameFrom.put(next, current.point);
                open.add(new Node(next, cost, cost + h));
            }
        }
        return Optional.empty();
    }

    /**
     * Follows predecessors from the end until a point with no entry, which can only be the origin,
     * then reverses so the list runs from origin to end.
     */
    private static List<Point2> path(Map<Point2, Point2> cameFrom, Point2 end) {
        List<Point2> path = new ArrayList<>();
        for (Point2 p = end; p != null; p = cameFrom.get(p)) {
            path.add(p);
        }
        Collections.reverse(path);
        return path;
    }

    public static class Builder {
        /**
         * Both limits default to Integer.MAX_VALUE, which leaves the search unbounded.
         */
        private int maxHeuristic = Integer.MAX_VALUE;
        private int maxExploredNodes = Integer.MAX_VALUE;
        private Point2 origin;
        private Function<Point2, Integer> heuristic;
        private Predicate<Point2> goal;
        private BiPredicate<Point2, CardinalDirection> isPassable;

        private Builder() {
        }

        public Builder withMaxHeuristic(int maxHeuristic) {
            this.maxHeuristic = maxHeuristic;
            return this;
        }

        public Builder withMaxExploredNodes(int maxExploredNodes) {
            this.maxExploredNodes = maxExploredNodes;
            return this;
        }

        public Builder withOrigin(Point2 origin) {
            this.origin = origin;
            return this;
        }

        public Builder withFunctions(Function<Point2, Integer> heuristic, Predicate<Point2> goal) {
            this.heuristic = heuristic;
            this.goal = goal;
            return this;
        }

        public Builder withIsPassable(BiPredicate<Point2, CardinalDirection> isPassable) {
            this.isPassable = isPassable;
            return this;
        }

        /**
         * Each call builds a fresh AStar and searches from scratch, so the Builder can be reused.
         */
        public Optional<List<Point2>> get() {
            return new AStar(this).search();
        }
    }
}
