/*
 * Collects, during board setup, the simple interactors whose group equals triggerGroup, then makes
 * each of them interact whenever the event fires, passing the triggering interactor along as the
 * agent.
 */
package torrotia.com.darkmagic.core.event.persist;

import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.matter.agent.Agent;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Triggers all Interactors with a simple interactor with an interaction group that matches the triggerGroup.
 */
public class InteractorGroupEvent extends AbstractPersistableEvent {
    private Board board;
    private final String triggerGroup;
    protected final List<Interactor> interactors = new ArrayList<>();

    public InteractorGroupEvent(ObjectNode json) {
        super(json);
        // triggerGroup is required; a missing key makes orElseThrow fail construction.
        this.triggerGroup = Optional.ofNullable(json.get("triggerGroup")).orElseThrow().asText();
    }

    @Override
    public void afterBoardInit(Board board, Point2 position) {
        this.board = board;
        board.getBoardData().getBaskets()
                .map(b -> b.getSimpleInteractor().filter(i -> i.getGroup().filter(gr -> gr.equals(triggerGroup))
                        .isPresent()))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .forEach(interactors::add);
    }

    @Override
    public void triggerInner(Interactor interactor) {
        // The triggering interactor is cast to Agent, so it must be an Agent or null; the board
        // stored in afterBoardInit is reused here.
        interactors.forEach(i -> i.interact(board, (Agent) interactor));
    }
}
