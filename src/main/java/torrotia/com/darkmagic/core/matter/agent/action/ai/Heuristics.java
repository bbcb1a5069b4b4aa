package torrotia.com.darkmagic.core.matter.agent.action.ai;

import torrotia.com.darkmagic.GlobalConstants;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.util.AStar;

/**
 * Static helpers for A* path searches. One builds a search bounded by the event horizon, and two
 * heuristics score the offset between two points.
 */
public class Heuristics {
    private Heuristics(){

    }

    /**
     * The builder is returned unfinished for the caller to complete. It caps the heuristic at
     * three times the smaller event-horizon extent and explores at most 400 nodes.
     */
    public static AStar.Builder getPartialBuilder(Board board){
        return AStar.builder()
                .withMaxHeuristic(
                        Math.min(GlobalConstants.EVENT_HORIZON_X, GlobalConstants.EVENT_HORIZON_Y) * 3
                )
                .withMaxExploredNodes(400);
    }

    public static int manhattanLineOfFireHeuristic(Point2 p1, Point2 p2){
        Point2 sub = Point2.manhattanVector(p1, p2);
        // For a vector with components 3 and 1 this gives 3+1+1=5, while the avoid-fire variant
        // below gives 3+1+3=7.
        return sub.getX() + sub.getY() + Integer.min(sub.getX(), sub.getY());
    }

    public static int manhattanAvoidFireHeuristic(Point2 p1, Point2 p2){
        Point2 sub = Point2.manhattanVector(p1, p2);
        return sub.getX() + sub.getY() + Integer.max(sub.getX(), sub.getY());
    }
}
