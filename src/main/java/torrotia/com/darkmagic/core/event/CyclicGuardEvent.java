/*
 * Builds its target event only when triggered. On each trigger it asks the event factory for a new
 * event by reference, places it at this event's cell and fires it. Both setup hooks must run
 * before any trigger, and nothing fires while a dialog is open.
 */
package torrotia.com.darkmagic.core.event;

import torrotia.com.avivutil.Require;
import torrotia.com.darkmagic.Globals;
import torrotia.com.darkmagic.core.board.Board;
import torrotia.com.darkmagic.core.geometry.Point2;
import torrotia.com.darkmagic.core.maploader.EventFactory;
import torrotia.com.darkmagic.core.matter.interactor.Interactor;

import com.fasterxml.jackson.databind.node.ObjectNode;

public class CyclicGuardEvent implements InteractorEvent {

    private final String eventReference;
    private EventFactory eventFactory;
    private Board board;
    private Point2 pos;

    @SuppressWarnings("unused")
    public CyclicGuardEvent(ObjectNode json) {
        this(json.get("eventReference").asText());
    }

    public CyclicGuardEvent(String reference) {
        this.eventReference = reference;
    }

    @Override
    public void afterEventsLoaded(EventFactory eventFactory) {
        this.eventFactory = Require.notNull(eventFactory);
    }

    @Override
    public void afterBoardInit(Board board, Point2 pos) {
        this.board = Require.notNull(board);
        this.pos = pos;
    }

    @Override
    public void trigger(Interactor interactor) {
        Require.notNull(board);
        Require.notNull(eventFactory);
        // skip while a dialog is open
        if (Globals.logic.getDialogs().count() > 0) return;
        // The factory is asked again on every trigger. The result gets afterBoardInit with the
        // stored board and cell, but this class never calls afterEventsLoaded on it.
        final InteractorEvent event = eventFactory.create(eventReference);
        event.afterBoardInit(board, pos);
        event.trigger(interactor);
    }
}
