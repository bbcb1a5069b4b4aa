/*
 * A move action that does nothing: each step reports FINISHED at once, and killCleanup has no work
 * to do.
 */
package torrotia.com.darkmagic.core.matter.agent.action;

import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.matter.agent.Agent;

public class NullAction implements MoveAction {
    private final Agent agent;
    public NullAction(Agent agent) {
        this.agent = agent;
    }

    @Override
    public TurnAction toTurnAction() {
        // Converting to a turn always yields a turn to face east, whatever the agent currently
        // faces.
        return new TurnAction(agent, CardinalDirection.E);
    }

    @Override
    public Status doStep(Board board) {
        return Status.FINISHED;
    }

    @Override
    public void killCleanup(Board board) {

    }
}
