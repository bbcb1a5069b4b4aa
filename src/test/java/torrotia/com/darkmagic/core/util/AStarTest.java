/*
 * Exercises the AStar builder on an open grid of Point2 cells with a Manhattan-distance heuristic.
 * The helper find fixes the heuristic cap at 60 and passes in the explored-node limit, origin,
 * goal test and passability predicate. The tests check that a path starts at the origin and ends
 * at the goal, that it detours round a wall, and that the result is empty when the goal is
 * unreachable or the node limit runs out.
 */
package torrotia.com.darkmagic.core.util;

import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.geometry.Point2;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.BiPredicate;

import static org.junit.jupiter.api.Assertions.*;

class AStarTest {

    /**
     * An empty Optional means no path was found. isPassable is asked about a destination cell
     * together with the direction of the step into it.
     */
    private static Optional<List<Point2>> find(Point2 origin, Point2 goal, BiPredicate<Point2, CardinalDirection> isPassable, int maxExplored) {
        return AStar.builder()
                .withMaxHeuristic(60)
                .withMaxExploredNodes(maxExplored)
                .withOrigin(origin)
                .withFunctions(p -> Point2.manhattanDistance(p, goal), p -> p.equals(goal))
                .withIsPassable(isPassable)
                .get();
    }

    @Test
    void pathRunsFromOriginToGoalInStepsTheyAreAskedAbout() {
        List<String> asked = new ArrayList<>();
        List<Point2> path = find(Point2.of(0, 0), Point2.of(2, 1), (dest, dir) -> {
            assertEquals(dest, dest.subtract(dir.dir).add(dir.dir));
            asked.add(dest + " " + dir);
            return true;
        }, 400).orElseThrow();

        // (0,0) to (2,1) is Manhattan distance 3, so a shortest path holds 4 points, both ends
        // included.
        assertEquals(4, path.size());
        assertEquals(Point2.of(0, 0), path.get(0));
        assertEquals(Point2.of(2, 1), path.get(3));
        for (int i = 1; i < path.size(); i++) {
            Point2 step = path.get(i).subtract(path.get(i - 1));
            CardinalDirection direction = CardinalDirection.fromPoint(step).orElseThrow();
            // Every step of the path must have been approved by isPassable under the exact
            // destination and direction it takes.
            assertTrue(asked.contains(path.get(i) + " " + direction));
        }
        // The origin is never offered as a step destination, so the search does not re-enter it.
        assertFalse(asked.stream().anyMatch(a -> a.startsWith(Point2.of(0, 0) + " ")));
    }

    @Test
    void originOnTheGoalIsAOnePointPath() {
        assertEquals(List.of(Point2.of(3, 3)), find(Point2.of(3, 3), Point2.of(3, 3), (d, c) -> true, 400).orElseThrow());
    }

    @Test
    void goesRoundAWall() {
        // A wall on x = 1 from y = -2 to y = 2 between (0,0) and (2,0).
        Set<Point2> wall = Set.of(Point2.of(1, -2), Point2.of(1, -1), Point2.of(1, 0), Point2.of(1, 1), Point2.of(1, 2));
        List<Point2> path = find(Point2.of(0, 0), Point2.of(2, 0), (dest, dir) -> !wall.contains(dest), 400).orElseThrow();

        assertTrue(path.stream().noneMatch(wall::contains));
        assertEquals(Point2.of(2, 0), path.get(path.size() - 1));
        // The wall spans y -2 to 2, so the shortest route goes round an end, for example up 3,
        // across 2 and down 3. That is 8 steps, or 9 points.
        assertEquals(9, path.size());
    }

    @Test
    void noPathWhenTheGoalIsWalledIn() {
        Point2 goal = Point2.of(3, 0);
        // Every step into the goal is refused, so no path can end on it.
        assertTrue(find(Point2.of(0, 0), goal, (dest, dir) -> !dest.equals(goal), 400).isEmpty());
    }

    @Test
    void givesUpAfterTheExploredNodeLimit() {
        Set<Point2> wall = Set.of(Point2.of(1, -1), Point2.of(1, 0), Point2.of(1, 1));
        BiPredicate<Point2, CardinalDirection> isPassable = (dest, dir) -> !wall.contains(dest);

        // Getting round the three-cell wall takes a six-step detour via y = 2 or y = -2. Three
        // explored nodes cannot reach the goal, while 400 can.
        assertTrue(find(Point2.of(0, 0), Point2.of(2, 0), isPassable, 3).isEmpty());
        assertTrue(find(Point2.of(0, 0), Point2.of(2, 0), isPassable, 400).isPresent());
    }
}
