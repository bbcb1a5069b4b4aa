/*
 * A timed no-op action that reports ONGOING until its ticker completes, then FINISHED.
 */
package torrotia.com.darkmagic.core.matter.agent.action;

import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.util.Ticker;

/**
 *  Waits a given number of ticks.
 */
public class WaitAction implements Action {
    private final Ticker waitTicker;
    public WaitAction(int waitTime) {
        this.waitTicker = new Ticker(waitTime);
    }
    @Override
    public Status doStep(Board board) {
        // Only the ticker's return value decides the status, and nothing on the board is touched.
        if (waitTicker.next()){
            return Action.Status.FINISHED;
        } else {
            return Action.Status.ONGOING;
        }
    }

    @Override
    public void killCleanup(Board board) {

    }
}
