/*
 * Performs at most one interaction, on the step where a short timer completes, and then reports
 * FINISHED; earlier steps report ONGOING.
 */
package torrotia.com.darkmagic.core.matter.agent.action;

import torrotia.com.darkmagic.core.board.Basket;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;
import torrotia.com.darkmagic.core.util.Ticker;

import java.util.ArrayList;
import java.util.List;

public class InteractAction implements Action {
    private final Agent agent;
    private final Ticker ticker = new Ticker(3);

    public InteractAction(final Agent agent) {
        this.agent = agent;
    }

    @Override
    public Status doStep(final Board board) {
        // next runs interact and supplies FINISHED only when the timer completes; otherwise the
        // empty result becomes ONGOING.
        return ticker.next(() -> interact(board), () -> Action.Status.FINISHED).orElse(Action.Status.ONGOING);
    }

    private void interact(final Board board) {
        // Candidates are tried in priority order: an interactor under the agent, then an agent on
        // the facing square, then an interactor there. The first whose interact returns true ends
        // the search, so at most one acts.
        List<Interactor> candidates = new ArrayList<>();
        board.get(agent.getPosition(), Basket::getSimpleInteractor).ifPresent(candidates::add);

        Point2 facing = agent.getPosition().add(agent.getCurrentDirection().dir);
        board.get(facing, Basket::getAgent).ifPresent(candidates::add);
        board.get(facing, Basket::getSimpleInteractor).ifPresent(candidates::add);

        for (final Interactor interactee : candidates) {
            if (interactee.interact(board, agent)) {
                return;
            }
        }
    }

    @Override
    public void killCleanup(final Board board) { }
}
