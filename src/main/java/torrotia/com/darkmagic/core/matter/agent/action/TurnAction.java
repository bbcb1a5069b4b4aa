/*
 * Turns an agent to a fixed cardinal direction after a delay of GlobalConstants.TURN_SENSITIVITY
 * ticks. It stays ONGOING until the ticker completes.
 */
package torrotia.com.darkmagic.core.matter.agent.action;

import torrotia.com.darkmagic.GlobalConstants;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.CardinalDirection;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.util.Ticker;

public class TurnAction implements Action {
    private final Agent agent;
    private final CardinalDirection direction;
    private final Ticker turn = new Ticker(GlobalConstants.TURN_SENSITIVITY);

    public TurnAction(Agent agent, CardinalDirection direction) {
        this.agent = agent;
        this.direction = direction;
    }

    @Override
    public Status doStep(Board board) {

        Status retVal = Status.ONGOING;

        // The facing is only changed inside the ticker callback, so until the ticker reports
        // completion the agent keeps its old direction.
        if (turn.next(() -> {
            agent.setCurrentDirection(direction);
        })){
            retVal = Status.FINISHED;
        }

        return retVal;
    }

    @Override
    public void killCleanup(Board board) {

    }
}
